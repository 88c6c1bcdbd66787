/*
 * Order creation outcome: the server's data object, or code, message and cp_check flag.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnJuHeCreateOrderCallback {
    void onJuHeCreateOrderSuccess(JSONObject jsonObject);

    void onJuHeCreateOrderFailed(String code, String msg, boolean cp_check);
}
