// Stand-in for com.cxense.insight.Tracker of the Cxense Android SDK, which no registry serves.
// Only the members the app calls. No network: trackEvent keeps the event.
// Test hooks: getSiteId() and getTrackedEvents() (oldest first).
package com.cxense.insight;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final String siteId;
    private final List<PageViewEvent> trackedEvents = new ArrayList<>();

    Tracker(String siteId) {
        this.siteId = siteId;
    }

    public synchronized void trackEvent(PageViewEvent event) {
        trackedEvents.add(event);
    }

    public String getSiteId() {
        return siteId;
    }

    /** Test hook: the events tracked so far, oldest first. */
    public synchronized List<PageViewEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
