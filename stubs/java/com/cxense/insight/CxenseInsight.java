// Stand-in for com.cxense.insight.CxenseInsight of the Cxense Android SDK, which no registry serves.
// Only the members the app calls. No network: the trackers it makes keep the events they get.
// Test hooks: getTrackers() (every tracker made, oldest first; read each with Tracker.getTrackedEvents())
// and isInitialized().
package com.cxense.insight;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CxenseInsight {

    private static Context context;
    private static final List<Tracker> TRACKERS = new ArrayList<>();

    private CxenseInsight() {
    }

    public static void init(Context context) {
        CxenseInsight.context = context.getApplicationContext();
    }

    public static synchronized Tracker newTracker(String siteId) {
        Tracker tracker = new Tracker(siteId);
        TRACKERS.add(tracker);
        return tracker;
    }

    /** Test hook: whether init(Context) was called. */
    public static boolean isInitialized() {
        return context != null;
    }

    /** Test hook: every tracker made by newTracker, oldest first. */
    public static synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(TRACKERS);
    }
}
