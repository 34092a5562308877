/*
 * Passes each analytics call on to a fixed pair of trackers, MarkTest first and Cxense second. A
 * one-shot flag set by ignoreNextEvent() makes the next screen-view call return before it reaches
 * any tracker; event and article calls neither check nor clear the flag.
 */
package pt.iol.tvi24.android.analytics;

import java.util.Arrays;
import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;

public class AnalyticsManager {

    private final List<AnalyticsTracker> trackers;
    private boolean ignoreNextEvent;

    public AnalyticsManager(MarkTestAnalyticsTracker markTestAnalyticsTracker, CxenseAnalyticsTracker cxenseTracker) {
        // Arrays.asList returns a fixed-size list, so no tracker can be added or removed later.
        trackers = Arrays.asList(markTestAnalyticsTracker, cxenseTracker);
        ignoreNextEvent = false;
    }

    public void initializeTrackers() {
        for (AnalyticsTracker tracker: trackers) {
            tracker.initialize();
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        for (AnalyticsTracker tracker: trackers) {
            tracker.trackEvent(event);
        }
    }

    /**
     * Example: after ignoreNextEvent(), the first trackScreen call of either overload is dropped
     * and the second one is reported.
     */
    public void trackScreen(Screen screen) {
        if (ignoreNextEvent) {
            ignoreNextEvent = false;
            return;
        }
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(screen.getLabel());
        }
    }

    /**
     * Honours and clears a pending skip, as trackScreen(Screen) does.
     */
    public void trackScreen(String caminho) {
        if (ignoreNextEvent) {
            ignoreNextEvent = false;
            return;
        }
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(caminho);
        }
    }

    public void trackArtigo(Artigo artigo, String referrer) {
        for (AnalyticsTracker tracker: trackers) {
            tracker.trackArtigo(artigo, referrer);
        }
    }

    /**
     * Calling this twice before a screen call still skips only one screen view, because the flag
     * is a boolean, not a counter.
     */
    public void ignoreNextEvent() {
        ignoreNextEvent = true;
    }
}
