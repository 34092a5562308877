package pt.iol.tvi24.android.ui.activities.timeline;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.noticias.ListAoMinutoFragment;
import pt.iol.tvi24.android.ui.fragments.timeline.ListTimelineCountItemsFragment;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Shows one timeline in the main_fragment container. A timeline id (EXTRA_ID_TIMELINE, from an
 * "ao minuto" row or a timeline push) opens the live "ao minuto" list, titled with
 * EXTRA_TEXT_TIMELINE when given. With no id, or the id "default", it opens the daily timeline
 * ("Diário"), which counts the items of the last 7 days and then replaces main_fragment with its
 * day pager.
 */
public class TimelineActicity extends FragmentActivity {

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
        setContentView(R.layout.activity_timeline);

        String timelineId = null;
        String timelineTitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            timelineId = extras.getString("EXTRA_ID_TIMELINE");
            timelineTitle = extras.getString("EXTRA_TEXT_TIMELINE");
            String notifId = extras.getString("NOTIF_ID");
            // The timeline push sends NOTIF_ID but no EXTRA_IS_NOTIFICATION, so the id also marks
            // a notification launch.
            isFromNotification = extras.getBoolean("EXTRA_IS_NOTIFICATION", notifId != null);
            if (notifId != null) {
                // One interstitial step and the conversion hit, as the other screens opened from a
                // notification do. The outcome is ignored.
                Utils.sendNotificationConversion(notifId);
            }
        }

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) return;

        Fragment fragment;
        if (timelineId == null || "default".equals(timelineId)) {
            fragment = ListTimelineCountItemsFragment.newInstance(0, timelineId);
        } else {
            fragment = ListAoMinutoFragment.newInstance(timelineTitle, true, 0, timelineId, 0, 0);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, fragment);
        ft.commit();
    }

    public void openMenuPrincipal() {
        Intent intent = new Intent(this, MainSmartphoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opened from a notification there may be nothing behind this screen, so back restarts the
     * main screen in a fresh task, as OnliveActivity does.
     */
    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            openMenuPrincipal();
            return;
        }
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }
}
