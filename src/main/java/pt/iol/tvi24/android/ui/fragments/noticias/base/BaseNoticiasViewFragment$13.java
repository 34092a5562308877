/*
 * Subclasses Gson's TypeToken so that the List<Onlive> element type survives erasure for
 * deserialization; it also holds the fragment it was created for.
 */
package pt.iol.tvi24.android.ui.fragments.noticias.base;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.iolservice2.android.model.onlive.Onlive;

class BaseNoticiasOnliveTypeToken extends TypeToken<List<Onlive>> {
    final BaseNoticiasViewFragment fragment;

    BaseNoticiasOnliveTypeToken(BaseNoticiasViewFragment fragment) {
        this.fragment = fragment;
    }
}
