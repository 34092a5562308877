/*
 * Shows one news item inside a pager hosted by `NoticiasViewPagerDoisActivity`. It inflates the
 * detail layout, registers the host, and takes the image loader and service from it. It then reads
 * the item and its flags from the arguments.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.fragments.noticias.base.BaseNoticiasViewFragment;

public class NoticiasViewSmartphoneFragment extends BaseNoticiasViewFragment {

    private NoticiasViewPagerDoisActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = (RelativeLayout) inflater.inflate(R.layout.noticiasview, container, false);
        // The host must be a `NoticiasViewPagerDoisActivity`, or this cast throws. The image
        // loader is assigned before `setVariables()` runs.
        activity = (NoticiasViewPagerDoisActivity) getActivity();

        setActivity(activity);

        imageLoader = activity.getImageLoader();
        setVariables();
        service = activity.getService();
        Bundle args = getArguments();
        noticia = (Noticia) args.getSerializable("NOTICIA");
        // Absent flags default to false.
        isOpiniao = args.getBoolean("ISOPINIAO", false);
        isFromNotification = args.getBoolean("EXTRA_IS_NOTIFICATION", false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
