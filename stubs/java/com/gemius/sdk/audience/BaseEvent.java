// Stand-in for com.gemius.sdk.audience.BaseEvent of the Gemius audience SDK, which no registry
// serves. Only the members the app calls (AudienceEvent extends it).
package com.gemius.sdk.audience;

public abstract class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }

    private EventType eventType;

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
