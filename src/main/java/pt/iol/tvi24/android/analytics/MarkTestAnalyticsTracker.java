/*
 * Sends screen views to the Gemius audience SDK as an AnalyticsTracker. initialize sets the
 * collector host and script identifier on the SDK's shared config and builds the extra value; each
 * trackScreen then creates a full-pageview AudienceEvent carrying the screen name and that value,
 * sends it, and logs the screen through Timber.
 */
package pt.iol.tvi24.android.analytics;

import android.content.Context;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import pt.iol.iolservice2.android.model.Artigo;

import timber.log.Timber;

public class MarkTestAnalyticsTracker extends AnalyticsTracker {
    private static final String SCRIPT_ID = "YOUR_GEMIUS_SCRIPT_ID";
    private static final String EXTRA_GA_KEY = "gA";
    private static final String HOST = "https://gapt.hit.gemius.pl/";

    /**
     * Set only in initialize; a trackScreen call made before it passes null for the gA parameter.
     */
    private String extraGaValue;

    public MarkTestAnalyticsTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        Config.setLoggingEnabled(false);
        AudienceConfig.getSingleton().setHitCollectorHost(HOST);
        AudienceConfig.getSingleton().setScriptIdentifier(SCRIPT_ID);
        extraGaValue = "tvi24_4.6.0" + "_prod";
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {

    }

    @Override
    public void trackScreen(String screen) {
        AudienceEvent event = new AudienceEvent(context);
        // The script identifier is set on each event as well as on the shared config.
        event.setScriptIdentifier(SCRIPT_ID);
        event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        event.addExtraParameter("screenName", screen);
        event.addExtraParameter(EXTRA_GA_KEY, extraGaValue);
        event.sendEvent();

        Timber.tag(TAG).i("Marktest track screen. Screen: %s", screen);
    }

    @Override
    public void trackArtigo(Artigo artigo, String secao) {}
}
