/*
 * Phone version of the video screen: it builds its layout through the base class, adds a header
 * row above the video list and sizes the player as a 4:3 box across the full screen width.
 * Entering or leaving fullscreen on the player switches the layout between landscape and portrait.
 * A fragment created while the device is already in landscape starts in the landscape layout.
 * After loading, afterLoad refreshes the header, and setAdapter binds the videos to whichever list
 * the current mode uses.
 */
package pt.iol.tvi24.android.ui.fragments.videos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.FragmentVideoAdapter;
import pt.iol.tvi24.android.ui.fragments.videos.base.BaseVideoCustomFragment;
import pt.iol.tvi24.android.utils.Utils;

public class VideoFragment extends BaseVideoCustomFragment {


    private View headerView;
    private Context context;
    private FragmentVideoAdapter adapter;
    private int widthDevice;


    public static VideoFragment newInstance(Bundle b) {
        VideoFragment f = new VideoFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initFragment(inflater, container);

        context = getActivity();

        //Handle Fullscreen Listener
        playerView.setFullscreenListener(isFullscreen -> {
            VideoFragment.this.isFullscreen = isFullscreen;

            if (VideoFragment.this.isFullscreen) {
                setScreenLanscape();
            } else {
                setScreenPortrait();
            }

        });

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because ListView.addHeaderView attaches it; when nlistView is
        // null the header is still filled in but never shown.
        headerView = li.inflate(R.layout.playervideo_header, null);

        if (nlistView != null) {
            nlistView.addHeaderView(headerView);

        }
        headerView = getHeader(headerView);


        widthDevice = Utils.getScreenWidth();
        // Example: a screen 1080 px wide gives a player height of 810 px.
        heightPlayer = widthDevice * 3 / 4;

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnActivityCreated();
        setOrientation();
        // Reads the current orientation so that a fragment recreated in landscape applies the
        // landscape layout without waiting for a fullscreen toggle.
        Configuration newConfig = getActivity().getResources().getConfiguration();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenLanscape();
        }

    }

    @Override
    public void afterLoad() {
        updateHeader(headerView);
    }


    @Override
    public void setAdapter(int type) {
        // A null list is replaced by an empty one so the adapter always has a list to show.
        if (this.listaVideos == null) {
            this.listaVideos = new ArrayList<>();
        }
        adapter = new FragmentVideoAdapter(context, listaVideos, type, imageLoader);
        // Tablet mode uses listView when it exists; every other case falls back to nlistView, and
        // the adapter stays unattached only when that is null too.
        if (isTabletMode && listView != null) {
            listView.setAdapter(adapter);
        } else if (nlistView != null) {
            nlistView.setAdapter(adapter);
        }
    }

    @Override
    public void portraitMode() {
        // Sensor portrait still lets the device turn between upright and upside-down portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }


}
