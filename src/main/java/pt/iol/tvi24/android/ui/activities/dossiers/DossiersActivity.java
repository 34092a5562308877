/*
 * Hosts one dossier fragment, chosen by the device's tablet resource flags. The static launch
 * intents carry id, title and cover path as extras, and onCreate reads them back with the same
 * keys. Back needs two presses within two seconds to exit. Each press increments the interstitial
 * counter and posts an event; this activity receives that event only while it is registered,
 * between onStart and onStop, and then lets Publicity decide whether to show an interstitial.
 * onResume reports a screen view to both analytics managers using the dossier title.
 */
package pt.iol.tvi24.android.ui.activities.dossiers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.dossiers.DossiersFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.DossiersTabletFragment;

public class DossiersActivity extends AppCompatActivity {
    private static String TAG = "DossiersActivity";

    /**
     * Extra keys shared by both getLaunchIntent overloads and onCreate; changing one side alone
     * breaks the hand-off.
     */
    private static final String BUNDLE_DOSSIER_ID = "dossier_id";
    private static final String BUNDLE_DOSSIER_TITLE = "dossier_title";
    private static final String BUNDLE_DOSSIER_CAPA = "dossier_capa";

    private String dossierId;
    private String dossierTitle;
    private String dossierCapa;

    /**
     * True only during the two-second window after a first Back press.
     */
    private boolean backPressedToExitOnce = false;
    /**
     * One toast is reused so repeated Back presses update a single message instead of stacking
     * several.
     */
    private Toast toast = null;

    public boolean isTabletMode;
    public boolean isTabletFull;

    /**
     * A null title is stored as an empty string, so the tracked screen name in onResume does not
     * end in the text "null".
     */
    public static Intent getLaunchIntent(Context ctx, TimeLine item) {
        Intent intent = new Intent(ctx, DossiersActivity.class);
        intent.putExtra(BUNDLE_DOSSIER_ID, item.getId());
        if (item.getTitulo() != null) {
            intent.putExtra(BUNDLE_DOSSIER_TITLE, item.getTitulo());
        } else {
            intent.putExtra(BUNDLE_DOSSIER_TITLE, "");
        }
        intent.putExtra(BUNDLE_DOSSIER_CAPA, item.getCapa().getCaminho());
        return intent;
    }

    /**
     * This overload sends no cover extra, so dossierCapa is null in onCreate, and the title is
     * passed through unchanged, null included.
     */
    public static Intent getLaunchIntent(Context ctx, String id, String title) {
        Intent intent = new Intent(ctx, DossiersActivity.class);
        intent.putExtra(BUNDLE_DOSSIER_ID, id);
        intent.putExtra(BUNDLE_DOSSIER_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_euvi);

        final Bundle bundle = getIntent().getExtras();

        // With no extras there is nothing to show; return stops onCreate before the fields are
        // read or a fragment is added.
        if (bundle == null) {
            finish();
            return;
        }

        dossierId = bundle.getString(BUNDLE_DOSSIER_ID);
        dossierTitle = bundle.getString(BUNDLE_DOSSIER_TITLE);
        dossierCapa = bundle.getString(BUNDLE_DOSSIER_CAPA);

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        // Tablet mode covers both the seven-inch and the full-size tablet flags; isTabletFull
        // alone keeps the larger case distinct.
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

        advanceDossiers();
    }

    @Override
    public void onBackPressed() {
        // The counter rises on every press, including the one that exits.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        // A second press inside the window performs the normal back action and finishes.
        if (backPressedToExitOnce) {
            super.onBackPressed();
            finish();
        } else {
            backPressedToExitOnce = true;
            showToast("Carregue outra vez para sair dos Dossiers.");
            // Clears the flag after 2000 ms, so a later single press warns again instead of
            // exiting.
            new Handler().postDelayed(() -> backPressedToExitOnce = false, 2000);
        }
    }

    private void advanceDossiers() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (isTabletMode) {
            // replace, not add, keeps exactly one dossier fragment in the container.
            transaction.replace(R.id.fragment_container_eu_vi, DossiersTabletFragment.newInstance(dossierId, dossierTitle, dossierCapa));
        } else {
            transaction.replace(R.id.fragment_container_eu_vi, DossiersFragment.newInstance(dossierId, dossierTitle, dossierCapa));
        }

        transaction.commit();
    }

    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else if (toast.getView() == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented o) {
        // The decision, and any display, belongs to Publicity; this handler only passes the
        // activity as context.
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the interstitial check runs only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is the dossiers label, " - " and the title, for example label "Dossiers"
        // with title "X" gives "Dossiers - X".
        TVI24App.get(this).getAnalyticsManager().trackScreen(Screen.DOSSIERS.getLabel() + " - " + dossierTitle);
        TVI24App.get(this).getFirebaseAnalyticsManager().trackScreenEvent(new
                FirebaseAnalyticsEvent(dossierTitle, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }
}
