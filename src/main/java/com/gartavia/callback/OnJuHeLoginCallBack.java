/*
 * JuHe account login results: the account info, a coded failure, or a logout message.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnJuHeLoginCallBack {
    void onJuHeLoginSuccess(JuHeUserInfo userInfo);

    void onJuHeLoginFailed(String code, String msg, String extraMsg);

    void onJuHeLogoutSuccess(String msg);
}
