package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (an ad service): it logs each tracked event token under
 * the tag "Adjust" instead of sending it.
 */
public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event.getEventToken());
    }
}
