/*
 * Hosts ProgramaViewFragment in programa_container and passes it the PROGRAMA extra as its
 * argument. It also takes part in the interstitial counting shared with the other screens: it
 * listens on EventBus only from onStart to onStop, and on back it increments the counter and posts
 * the event before finishing.
 */
package pt.iol.tvi24.android.ui.activities.programas;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.programas.ProgramaViewFragment;

/**
 * Phone page of one programme of the TV guide. The PROGRAMA extra is handed to
 * ProgramaViewFragment as its argument; tablets show that fragment inside the guide instead.
 */
public class ProgramaViewActivity extends FragmentActivity {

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
        setContentView(R.layout.activity_programa_view);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Without extras the fragment gets an empty bundle. If there are extras but no
            // PROGRAMA, a null value is stored under the key.
            if (getIntent().getExtras() != null)
                args.putSerializable("PROGRAMA", getIntent().getExtras().getSerializable("PROGRAMA"));
            ProgramaViewFragment fragment = new ProgramaViewFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace leaves at most one fragment in the container.
            ft.replace(R.id.programa_container, fragment);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The counter is incremented first and the event is posted while the activity is still
        // registered, so its own subscriber checks for an interstitial before super finishes the
        // screen.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }
}
