package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import pt.iol.iolservice2.android.model.TimeLine;

/**
 * Dossier page for an item that none of the other page types takes, such as an article with only
 * images among its multimedias or a non-video multimedia with a personality. It is drawn as the
 * article page of ArtigoSimplesFragment, which shows the personality header when the item or its
 * article has one.
 */
public class ArtigoComOpiniaoFragment extends ArtigoSimplesFragment {

    public static ArtigoComOpiniaoFragment newInstance(TimeLine dossierItem) {
        ArtigoComOpiniaoFragment fragment = new ArtigoComOpiniaoFragment();
        // The same arguments as the article page, so onCreate reads the item the same way.
        fragment.setArguments(ArtigoSimplesFragment.newInstance(dossierItem).getArguments());
        return fragment;
    }
}
