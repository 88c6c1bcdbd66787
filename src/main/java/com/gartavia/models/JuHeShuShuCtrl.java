/*
 * Sends analytics events to HyData, adding the shared account fields from JuHeShuShuData to each
 * event's properties. JuHeUtils supplies app_start and app_end, and JuHeOrderCtrl supplies
 * sdk_pay.
 */
package com.gartavia.models;

import com.gartavia.status.JuHeShuShuData;
import com.hydata.HyData;

import org.json.JSONException;
import org.json.JSONObject;

/** Tracks events to HyData with the account fields of JuHeShuShuData. */
public class JuHeShuShuCtrl {
    private static JuHeShuShuCtrl shuShuCtrl;

    public static JuHeShuShuCtrl instance() {
        if (shuShuCtrl == null) {
            shuShuCtrl = new JuHeShuShuCtrl();
        }
        return shuShuCtrl;
    }

    public void track(String event, JSONObject params) {
        try {
            // With null params a fresh object is used; otherwise the caller's own object gets the
            // two keys added.
            JSONObject props = params == null ? new JSONObject() : params;
            // These values are written by JuHeUtils after a successful login; before that the
            // field defaults are sent.
            props.put("account_id", JuHeShuShuData.instance().account_id);
            props.put("sdk_register_time", JuHeShuShuData.instance().sdk_register_time);
            HyData.event(event, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
