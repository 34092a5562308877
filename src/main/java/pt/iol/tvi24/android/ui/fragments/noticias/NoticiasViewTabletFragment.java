/*
 * Shows one news item in the tablet layout under a `BaseMainActivity` host. It builds an MREC
 * banner with placement "hp", takes the image loader and API client from the host, and reads the
 * item and its article from the NOTICIA argument.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.NoticiaLoadListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.fragments.noticias.base.BaseNoticiasViewFragment;

public class NoticiasViewTabletFragment extends BaseNoticiasViewFragment {

    private BaseMainActivity activity;

    public NoticiasViewTabletFragment() {
    }

    /**
     * The listener is only set through this constructor. Android re-creates fragments with the
     * empty one, so after recreation `noticiaLoadListener` is not assigned here.
     */
    public NoticiasViewTabletFragment(NoticiaLoadListener noticiaLoadListener) {
        this.noticiaLoadListener = noticiaLoadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = (RelativeLayout) inflater.inflate(R.layout.noticiasview,
                container, false);
        activity = (BaseMainActivity) getActivity();

        setActivity(activity);
        imageLoader = activity.getImageLoader();

        // The banner is created on every view creation, before `setVariables()` runs.
        mrecView = Publicity.getBannerMREQ(getContext(), "unknown", "hp", false, "");
        setVariables();
        service = activity.getAPIClient();

        // NOTICIA must be present and hold a publication. Otherwise reading its article throws.
        noticia = (Noticia) getArguments().getSerializable("NOTICIA");
        artigo = noticia.getPublicacao().getArtigo();


        return view;
    }

}
