package pt.iol.tvi24.android.ui.activities.videos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.videos.VideoFragment;
import pt.iol.tvi24.android.ui.fragments.videos.VideoTabletFragment;
import pt.iol.tvi24.android.ui.fragments.videos.base.BaseVideoCustomFragment;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Hosts the video player: the tablet fragment in landscape or the phone fragment. All the extras
 * (IDNOTICIA, TOTALNOTICIAS, VIDEOATOCAR, POSITIONSELECTED, ...) are handed to the fragment as its
 * arguments, as OnliveActivity does.
 */
public class PlayerActivity extends FragmentActivity {

    private BaseVideoCustomFragment fragment;
    public boolean isTabletFull, isTabletMode;
    public boolean isFromNotification;

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromNotification = extras.getBoolean("EXTRA_IS_NOTIFICATION", false);
            String notifId = extras.getString("NOTIF_ID");
            // A notification id counts as one interstitial step and sends the conversion hit.
            // The outcome is ignored.
            if (notifId != null) {
                Utils.sendNotificationConversion(notifId);
            }
        }

        // After a recreation the fragment manager restores the player fragment itself.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.player_container);
            if (restored instanceof BaseVideoCustomFragment) {
                fragment = (BaseVideoCustomFragment) restored;
                return;
            }
        }

        // The phone fragment turns the screen itself when it goes fullscreen.
        if (isTabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fragment = VideoTabletFragment.getInstance(extras);
        } else {
            fragment = VideoFragment.newInstance(extras);
        }
        performTransaction(fragment);
    }

    public void performTransaction(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.player_container, f);
        ft.commit();
    }

    public void openMenuPrincipal() {
        Intent intent = new Intent(this, MainSmartphoneActivity.class);
        // Clearing the task makes the main screen the new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As OnliveActivity: a notification launch opens the main screen on back.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFromNotification)
            openMenuPrincipal();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!isFromNotification) {
            Publicity.incrementCounterInterstitials();
            EventBus.getDefault().post(new InterstitialCounterIncremented());
        }
        // The fragment leaves fullscreen or goes back in its playlist first.
        if (fragment != null && fragment.onBackPressed()) return;
        super.onBackPressed();
    }
}
