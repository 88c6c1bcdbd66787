package com.gartavia.callback;

import org.json.JSONObject;

/**
 * Init outcome: the channel's data object, or a string code with messages.
 */
public interface OnJuHeInitCallBack {
    void onJuHeInitSuccess(JSONObject jonInforJuHe);

    void onJuHeInitFailed(String code, String msg, String extraMsg);
}
