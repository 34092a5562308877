/*
 * Tablet version of the video screen: it builds its layout through the base class, fills the
 * header inside the main view and sizes the player from a fraction of the screen width at a 4:3
 * ratio. Any fullscreen change on the player requests landscape orientation. Videos are bound only
 * to listView, and afterLoad refreshes the header within the same view.
 */
package pt.iol.tvi24.android.ui.fragments.videos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.FragmentVideoAdapter;
import pt.iol.tvi24.android.ui.fragments.videos.base.BaseVideoCustomFragment;
import pt.iol.tvi24.android.utils.Utils;

public class VideoTabletFragment extends BaseVideoCustomFragment {

    private Context context;
    private FragmentVideoAdapter adapter;

    public static VideoTabletFragment getInstance(Bundle b) {
        VideoTabletFragment f = new VideoTabletFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragment(inflater, container);
        context = getActivity();

        //Handle Fullscreen Listener
        playerView.setFullscreenListener(isFullscreen -> {
            VideoTabletFragment.this.isFullscreen = isFullscreen;
            Activity a = getActivity();
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        getHeader(view);

        if (isTabletFull) {
            // The integer division happens first: a 1920 px screen gives 640 * 2 = 1280 px of
            // width and a player 960 px tall.
            widthDevice = Utils.getScreenWidth() / 3 * 2;
        } else {
            // Example: 1920 / 7 = 274, times 5 is 1370, and less 100 gives a width of 1270 px and
            // a player height of 952 px.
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
    public void setAdapter(int type) {
        // A null list becomes an empty one before the adapter is built.
        if (this.listaVideos == null)
            this.listaVideos = new ArrayList<>();
        adapter = new FragmentVideoAdapter(context, listaVideos, type, imageLoader);
        if (listView != null)
            listView.setAdapter(adapter);
    }

    @Override
    public void afterLoad() {
        updateHeader(view);
    }

    @Override
    public void portraitMode() {
        // Makes the layoutlistvideos and fv_layoutsobre views visible again.
        view.findViewById(R.id.layoutlistvideos).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fv_layoutsobre).setVisibility(View.VISIBLE);
    }

}
