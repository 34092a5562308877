package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import pt.iol.tvi24.android.R;

/**
 * Dossier page for an item that none of the other page types takes. DossiersAdapter creates it
 * without the item, so it shows the article page layout of ArtigoSimplesFragment with nothing in
 * it: a blank white page that keeps the pager positions in step with the item list.
 */
public class ArtigoComOpiniaoFragment extends Fragment {

    public boolean isTabletMode;
    public boolean isTabletFull;

    public static ArtigoComOpiniaoFragment newInstance() {
        return new ArtigoComOpiniaoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dossier_artigo_simples, container, false);

        LinearLayout scrollViewBackground = (LinearLayout) view.findViewById(R.id.scroll_view_background);
        scrollViewBackground.setBackgroundColor(getResources().getColor(R.color.branco));

        // Without an item there is no cover, opinion header, title, text or web content.
        view.findViewById(R.id.artigo_capa).setVisibility(View.GONE);
        view.findViewById(R.id.empty_image_space).setVisibility(View.GONE);
        view.findViewById(R.id.empty_margin_onlytext).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dossier_artigo_header_opiniao_pai).setVisibility(View.GONE);
        view.findViewById(R.id.artigo_simples_title).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.artigo_simples_text).setVisibility(View.GONE);
        view.findViewById(R.id.layout_webviews_timeline).setVisibility(View.GONE);
        view.findViewById(R.id.layout_webviews_artigo).setVisibility(View.GONE);
        return view;
    }
}
