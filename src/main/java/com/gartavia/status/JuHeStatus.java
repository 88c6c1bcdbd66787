package com.gartavia.status;

import android.app.Activity;

/**
 * Shared process-wide state; refund_agreement is set from each successful login reply in
 * JuHeUtils.
 */
public class JuHeStatus {
    private static JuHeStatus status;
    public Activity gameActivity;
    public String channel_id = "";
    public String server_type = "";
    public boolean refund_agreement = false;

    public static JuHeStatus instance() {
        if (status == null) {
            status = new JuHeStatus();
        }
        return status;
    }
}
