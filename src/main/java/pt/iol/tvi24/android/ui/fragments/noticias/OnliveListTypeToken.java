/*
 * Gives Gson the generic type List<Onlive>, so the live list is serialised as a list of Onlive
 * objects.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.iolservice2.android.model.onlive.Onlive;

class OnliveListTypeToken extends TypeToken<List<Onlive>> {
    final ListNoticiasFragment fragment;

    OnliveListTypeToken(ListNoticiasFragment fragment) {
        this.fragment = fragment;
    }
}
