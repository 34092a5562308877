/*
 * Tablet version of the live-coverage screen. The header lives inside the fragment's own layout
 * instead of being added as a list row, so getHeader and updateHeader are given the whole root
 * view. The player width depends on whether the tablet layout is full width, and its height keeps
 * a 4:3 ratio. The fullscreen callback always requests landscape, and portraitMode reveals side
 * panels instead of changing orientation. setAdapter binds only the plain list view.
 */
package pt.iol.tvi24.android.ui.fragments.onlive;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.onlive.FragmentOnliveAdapter;
import pt.iol.tvi24.android.ui.fragments.onlive.base.BaseOnliveCustomFragment;
import pt.iol.tvi24.android.ui.views.PlayerManagerView;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Fragment OnLive para tablets
 */
public class OnliveTabletFragment extends BaseOnliveCustomFragment {

    private Context context;
    private FragmentOnliveAdapter adapter;

    public static OnliveTabletFragment getInstance(Bundle args) {
        OnliveTabletFragment ovtf = new OnliveTabletFragment();
        ovtf.setArguments(args);
        return ovtf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragment(inflater, container);
        context = getActivity();
        playerView.setFullscreenListener(new PlayerManagerView.FullScreenListener() {
            @Override
            public void onFullscreen(boolean fullscreen) {
                isFullscreen = fullscreen;
                // The same landscape request is made whether fullscreen is entered or left; only
                // the flag changes.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // The return value is ignored here, unlike the phone version, because the header is part
        // of the root view.
        getHeader(view);




        if (isTabletFull) {
            // Dividing before multiplying truncates: 1920 gives 1280 here, while the other branch
            // gives 1920/7=274, then 1370-100=1270, with heights 960 and 952.
            widthDevice = Utils.getScreenWidth() / 3 * 2;
        } else {
            widthDevice = Utils.getScreenWidth() / 7 * 5 - 100;
        }
        heightPlayer = widthDevice * 3 / 4;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnActivityCreated();
    }

    @Override
    public void setAdapter(int color) {
        if (listaVideos == null)
            listaVideos = new ArrayList<>();

        adapter = new FragmentOnliveAdapter(context, listaVideos, color, imageLoader);
        // No mode check is made here; if listView is absent, no adapter is bound.
        if (listView != null)
            listView.setAdapter(adapter);

    }

    @Override
    public void afterLoad() {
        updateHeader(view);
    }

    @Override
    public void portraitMode() {
        // Both panels are made visible again; the requested screen orientation is left unchanged.
        view.findViewById(R.id.layoutlistvideos).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fv_layoutsobre).setVisibility(View.VISIBLE);
    }
}
