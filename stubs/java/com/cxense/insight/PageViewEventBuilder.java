// Stand-in for com.cxense.insight.PageViewEventBuilder of the Cxense Android SDK, which no registry
// serves. Only the members the app calls.
package com.cxense.insight;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageViewEventBuilder {

    private String location;
    private String referralUrl;
    private final Map<String, String> customParameters = new LinkedHashMap<>();

    public PageViewEventBuilder() {
    }

    public PageViewEventBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public PageViewEventBuilder setReferralUrl(String referralUrl) {
        this.referralUrl = referralUrl;
        return this;
    }

    public PageViewEventBuilder setCustomParameter(String key, String value) {
        customParameters.put(key, value);
        return this;
    }

    public PageViewEvent build() {
        return new PageViewEvent(location, referralUrl, customParameters);
    }
}
