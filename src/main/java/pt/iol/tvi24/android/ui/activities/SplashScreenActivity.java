/*
 * Shows the splash layout, fixes the screen orientation on first creation, then decides whether
 * the app may start. When online, it asks the IOL control service for a status. A blocked status
 * shows a dialog that can only lead to the store, a warning status offers the store or normal
 * entry, and an allowed status, any other status or an error continues. Offline devices continue
 * at once. Every path that continues goes through startMainActivity, which waits SPLASH_DURATION
 * before opening MainSmartphoneActivity in a fresh task. The destroyed flag keeps late callbacks
 * from acting on a torn-down activity.
 */
package pt.iol.tvi24.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.utils.Utils;

public class SplashScreenActivity extends Activity {

    /**
     * Milliseconds, as Handler.postDelayed takes them. The main screen opens 800 ms after the
     * decision, not 800 ms after launch.
     */
    private static final long SPLASH_DURATION = 800;

    /**
     * Set in onDestroy and checked by the control callback and by initActivity, so a response or
     * delay that finishes after teardown does nothing.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_splashscreen );

        // Orientation is requested only without saved state, so a recreation, such as one caused
        // by the orientation change itself, does not request it again.
        if ( savedInstanceState == null ) {
            boolean isTabletFull = this.getResources().getBoolean( R.bool.tablet_full );
            boolean isTabletSeven = this.getResources().getBoolean( R.bool.tablet_seven );
            // Either tablet resource flag gives landscape; everything else is treated as a phone
            // and gets portrait.
            boolean isTablet = isTabletFull || isTabletSeven;

            if ( isTablet ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            } else {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
        }

        // Without a connection the control check is skipped and the app simply proceeds.
        if ( Utils.isOnline( this ) ) {
            getControl();
        } else {
            startMainActivity();
        }
    }

    private void getControl() {
        // Fixed version string passed as the request's version argument.
        String version = "4.6.0";

        IOLService2Volley.getInstance( SplashScreenActivity.this ).addRequest( version, new AppControlListener() {
            @Override
            public void onReceiveAppState( AppControl appControl ) {
                // The response can arrive after the user has left; building a dialog on a
                // destroyed activity would fail, so it is dropped.
                if ( destroyed ) {
                    return;
                }
                switch ( appControl.getAppStatus() ) {
                    case BLOCKED:
                        showUpgradeDialog( appControl.getMessage() );
                        break;
                    case WARNING:
                        showWarningDialog( appControl.getMessage() );
                        break;
                    // Any status not named above falls through to the same path as ALLOWED.
                    case ALLOWED:
                    default:
                        startMainActivity();
                        break;
                }
            }

            @Override
            public void onReceiveError() {
                startMainActivity();
            }
        } );
    }

    private void showUpgradeDialog( String message ) {
        AlertDialog.Builder upgradeDialog = new AlertDialog.Builder( SplashScreenActivity.this, AlertDialog.THEME_HOLO_DARK );
        upgradeDialog.setTitle( "TVI24" );
        upgradeDialog.setMessage( message );
        // Not cancelable and with a single button, so a blocked user can only leave toward the
        // store.
        upgradeDialog.setCancelable( false );
        upgradeDialog.setNegativeButton( "Ir para Google Play", ( dialog, id ) -> gotoGooglePlay() );
        upgradeDialog.create().show();
    }

    private void showWarningDialog( String message ) {
        AlertDialog.Builder warningDialog = new AlertDialog.Builder( SplashScreenActivity.this, AlertDialog.THEME_HOLO_DARK );
        warningDialog.setTitle( "TVI24" );
        warningDialog.setMessage( message );
        warningDialog.setCancelable( false );
        warningDialog.setPositiveButton( "Ir para Google Play", ( dialog, which ) -> gotoGooglePlay() );
        warningDialog.setNegativeButton( "Entrar normalmente", ( dialog, which ) -> startMainActivity() );
        warningDialog.create().show();
    }

    private void gotoGooglePlay() {
        final String appPackageName = getPackageName();

        // The market scheme opens the store app; if no activity can handle it,
        // ActivityNotFoundException sends the user to the web page instead.
        try {
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) ) );
        } catch ( ActivityNotFoundException anfe ) {
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + appPackageName ) ) );
        }

        // The splash is closed after opening the store, so returning does not land on a dead
        // dialog.
        finish();
    }

    private void startMainActivity() {
        // The delay starts only after the decision, so the splash stays up at least
        // SPLASH_DURATION even when offline or when the response is instant.
        new Handler().postDelayed( () -> initActivity( MainSmartphoneActivity.class ), SPLASH_DURATION );
    }

    private void initActivity( Class<?> cls ) {
        if ( destroyed ) {
            return;
        }
        final Intent intent = new Intent( this, cls );
        // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task and removes
        // this one, so Back from the main screen cannot return to the splash.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
        finish();
    }
}
