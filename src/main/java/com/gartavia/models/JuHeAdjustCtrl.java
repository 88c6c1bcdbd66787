/*
 * Sends analytics events to Adjust from a lazily created shared instance. Each event is built only
 * from the token string the caller supplies.
 */
package com.gartavia.models;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class JuHeAdjustCtrl {
    private static JuHeAdjustCtrl adjustCtrl;

    public static JuHeAdjustCtrl instance() {
        if (adjustCtrl == null) {
            adjustCtrl = new JuHeAdjustCtrl();
        }
        return adjustCtrl;
    }

    public void pushAdjustEvent(Context context, String eventToken) {
        // The context argument is not read; the token alone builds the AdjustEvent that is
        // tracked.
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
