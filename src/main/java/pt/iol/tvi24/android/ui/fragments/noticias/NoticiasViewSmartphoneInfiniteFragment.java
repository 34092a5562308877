/*
 * Shows one news item inside the infinite pager hosted by `NoticiasInfiniteViewPagerActivity`. It
 * inflates the detail layout and wires the host's image loader and service. It reads the
 * serialized item, the opinion flag and the notification flag from the arguments.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasInfiniteViewPagerActivity;
import pt.iol.tvi24.android.ui.fragments.noticias.base.BaseNoticiasViewFragment;

public class NoticiasViewSmartphoneInfiniteFragment extends BaseNoticiasViewFragment {
    private NoticiasInfiniteViewPagerActivity activity;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = (RelativeLayout) inflater.inflate(R.layout.noticiasview,
				container, false);
        // A different host type makes this cast throw. `imageLoader` is set before
        // `setVariables()` is called.
        activity = (NoticiasInfiniteViewPagerActivity) getActivity();
		setActivity(activity);

		imageLoader = activity.getImageLoader();
		setVariables();
		service = activity.getService();

        Bundle args = getArguments();
        // NOTICIA must hold a `Noticia`, or the cast fails. ISOPINIAO defaults to false when
        // absent.
        noticia = (Noticia) args.getSerializable("NOTICIA");
        isOpiniao = args.getBoolean("ISOPINIAO", false);
        // The notification flag is read under "EXTRA_IS_NOTIFICATION", the key the pager puts.
        isFromNotification = args.getBoolean("EXTRA_IS_NOTIFICATION", false);

		return view;
	}
}
