package com.gartavia.models;

import android.content.Context;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.utils.JuHeUtils;

import java.util.Collections;

import org.json.JSONObject;

/** Fetches a paid order from the server and reports it to HyData as sdk_pay. */
public class JuHeOrderCtrl {
    /**
     * Created on first use and shared afterwards.
     */
    private static JuHeOrderCtrl orderCtrl;

    public static JuHeOrderCtrl instance() {
        if (orderCtrl == null) {
            orderCtrl = new JuHeOrderCtrl();
        }
        return orderCtrl;
    }

    public void getOrderInfo(Context context, String orderId) {
        // The order id is the only caller parameter; doJuHePost adds package_id, app_id and the
        // sign.
        JuHeUtils.doJuHePost(context, "/api/order_info", Collections.singletonMap("order_id", orderId), new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    // Only replies with success true are tracked; their data object becomes the
                    // event properties, to which track adds the account fields.
                    if (reply.optBoolean("success")) {
                        JuHeShuShuCtrl.instance().track("sdk_pay", reply.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
