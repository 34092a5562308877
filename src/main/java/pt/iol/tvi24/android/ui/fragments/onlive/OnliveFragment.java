/*
 * Phone screen for a live-coverage page, built on the shared live base fragment. onCreateView
 * first lets the base set up its views, then wires the player's fullscreen toggle to rotate the
 * screen. It adds an inflated header row to the list and sizes the player at a 4:3 ratio of the
 * screen width. onActivityCreated finishes base setup and applies orientation. Once data is
 * loaded, afterLoad refreshes the header and setAdapter binds the video list to whichever list
 * view the current mode uses.
 */
package pt.iol.tvi24.android.ui.fragments.onlive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

public class OnliveFragment extends BaseOnliveCustomFragment {


    private FragmentOnliveAdapter adapter;

    private int widthDevice;
    private Context context;
    private View headerView;

    public static OnliveFragment newInstance(Bundle args) {
        OnliveFragment ovf = new OnliveFragment();
        ovf.setArguments(args);
        return ovf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initFragment(inflater, container);
        context = getActivity();
        // Fullscreen is tracked in the shared flag and mapped to orientation: entering fullscreen
        // switches to landscape, leaving it switches to portrait.
        playerView.setFullscreenListener(new PlayerManagerView.FullScreenListener() {
            @Override
            public void onFullscreen(boolean fullscreen) {
                isFullscreen = fullscreen;
                if (isFullscreen)
                    setScreenLanscape();
                else
                    setScreenPortrait();
            }
        });

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the header is only attached when the list accepts it just
        // below.
        headerView = inflater1.inflate(R.layout.playeronlive_header, null);
        if (nlistView != null)
            nlistView.addHeaderView(headerView);

        // getHeader runs even when no list exists, and its return value replaces the field, so
        // afterLoad later updates that returned view.
        headerView = getHeader(headerView);

        widthDevice = Utils.getScreenWidth();
        // Integer arithmetic keeps a 4:3 player, e.g. width 1080 gives height 810.
        heightPlayer = widthDevice * 3 / 4;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnActivityCreated();
        setOrientation();

        final Configuration orientation = getActivity().getResources().getConfiguration();
        // When the activity is already landscape at creation, the landscape layout is applied
        // straight away instead of waiting for a fullscreen toggle.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenLanscape();
        }
    }

    @Override
    public void afterLoad() {
        if (headerView != null)
            updateHeader(headerView);

    }

    @Override
    public void setAdapter(final int color) {
        // A missing list is replaced with an empty one so the adapter never receives null.
        if (listaVideos == null)
            listaVideos = new ArrayList<>();

        adapter = new FragmentOnliveAdapter(context, listaVideos, color, imageLoader);
        if (isTabletMode) {
            if (listView != null)
                listView.setAdapter(adapter);
        } else {
            if (nlistView != null)
                nlistView.setAdapter(adapter);
        }
    }

    @Override
    public void portraitMode() {
        // Sensor portrait allows either upright direction while still blocking landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
