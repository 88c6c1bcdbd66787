/*
 * Holds the userid and token of the last successful JuHe login in one lazily created shared
 * instance. JuHeUtils fills it, and logout and order creation read the token and userid.
 */
package com.gartavia.utils;

import org.json.JSONObject;

/** The JuHe account of the last login. */
public class JuHeUserInfo {
    private static JuHeUserInfo userInfo;
    private String juHe_userid = "";
    private String juHe_token = "";

    public static JuHeUserInfo getInstance() {
        if (userInfo == null) {
            userInfo = new JuHeUserInfo();
        }
        return userInfo;
    }

    /**
     * Package-private, so only code in com.gartavia.utils such as JuHeUtils can write it; missing
     * keys become empty strings.
     */
    void setJuHeLoginData(JSONObject data) {
        juHe_userid = data.optString("userid");
        juHe_token = data.optString("token");
    }

    public String getJuHe_userid() {
        return juHe_userid;
    }

    public String getJuHe_token() {
        return juHe_token;
    }
}
