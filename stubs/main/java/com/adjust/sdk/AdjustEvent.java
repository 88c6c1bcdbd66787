package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK's event: it holds the event token.
 */
public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
