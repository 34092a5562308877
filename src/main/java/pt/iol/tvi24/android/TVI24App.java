/*
 * Application subclass that, when the process starts, sets up the Facebook SDK, builds the
 * analytics objects and creates notification channels, then hands the two analytics managers to
 * the rest of the app. Other components reach it through get(context) and read the managers built
 * in onCreate; until onCreate has run, both getters return null. The publicity listener ties ad
 * interstitials to the screen tracker by asking it to skip one screen view.
 */
package pt.iol.tvi24.android;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.cxense.content.CxenseContent;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.analytics.AnalyticsManager;
import pt.iol.tvi24.android.analytics.CxenseAnalyticsTracker;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsManager;
import pt.iol.tvi24.android.analytics.MarkTestAnalyticsTracker;
import pt.iol.tvi24.android.notifications.NotificationHelper;

import timber.log.Timber;

public class TVI24App extends MultiDexApplication {

    private AnalyticsManager analyticsManager;
    private FirebaseAnalyticsManager firebaseAnalyticsManager;

    /**
     * The cast works only when the application context is an instance of this class; otherwise it
     * throws ClassCastException.
     */
    public static TVI24App get(Context context) {
        return (TVI24App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the analytics and notification setup, so those steps run with the SDK
        // already set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        initAnalytics();
        initNotificationChannels();
        Timber.d(" --- APPLICATION --- ");
    }


    private void initAnalytics() {
        Context context = getApplicationContext();
        CxenseContent.init(context);

        MarkTestAnalyticsTracker analyticsTracker = new MarkTestAnalyticsTracker(context);
        CxenseAnalyticsTracker cxenseAnalyticsTracker = new CxenseAnalyticsTracker(context);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Assigned before the publicity listener is registered, so the callback below never finds
        // this field null.
        analyticsManager = new AnalyticsManager(analyticsTracker, cxenseAnalyticsTracker);
        analyticsManager.initializeTrackers();
        // An interstitial Publicity shows itself (after a back press) hides the screen under it.
        Publicity.setPublicityListener(new Publicity.PublicityListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onInterstitialOpen() {
                // The next trackScreen call returns without reporting anything and clears the
                // flag; event and article calls are not affected.
                analyticsManager.ignoreNextEvent();
            }
        });

        firebaseAnalyticsManager = new FirebaseAnalyticsManager(firebaseAnalytics);
    }

    private void initNotificationChannels() {
        NotificationHelper.init(this);
    }


    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public FirebaseAnalyticsManager getFirebaseAnalyticsManager() {
        return firebaseAnalyticsManager;
    }
}
