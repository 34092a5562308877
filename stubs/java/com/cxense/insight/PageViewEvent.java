// Stand-in for the page view event of the Cxense Android SDK (what PageViewEventBuilder.build()
// gives and Tracker.trackEvent takes), which no registry serves. It holds what the builder was given.
package com.cxense.insight;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageViewEvent {

    private final String location;
    private final String referralUrl;
    private final Map<String, String> customParameters;

    PageViewEvent(String location, String referralUrl, Map<String, String> customParameters) {
        this.location = location;
        this.referralUrl = referralUrl;
        this.customParameters = Collections.unmodifiableMap(new LinkedHashMap<>(customParameters));
    }

    public String getLocation() {
        return location;
    }

    public String getReferralUrl() {
        return referralUrl;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }
}
