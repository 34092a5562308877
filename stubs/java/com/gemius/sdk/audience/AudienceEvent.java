// Stand-in for com.gemius.sdk.audience.AudienceEvent of the Gemius audience SDK, which no registry
// serves. Only the members the app calls. No network: sendEvent() adds the event to a list.
// Test hooks: getSentEvents() (the events sent so far, oldest first) and clearSentEvents();
// getScriptIdentifier() and getExtraParameters() to read an event.
package com.gemius.sdk.audience;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceEvent extends BaseEvent {

    private static final List<AudienceEvent> SENT_EVENTS = Collections.synchronizedList(new ArrayList<>());

    private String scriptIdentifier;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    public AudienceEvent(Context context) {
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return Collections.unmodifiableMap(extraParameters);
    }

    public void sendEvent() {
        SENT_EVENTS.add(this);
    }

    /** Test hook: the events sent so far, oldest first. */
    public static List<AudienceEvent> getSentEvents() {
        synchronized (SENT_EVENTS) {
            return new ArrayList<>(SENT_EVENTS);
        }
    }

    /** Test hook: forgets the events sent so far. */
    public static void clearSentEvents() {
        SENT_EVENTS.clear();
    }
}
