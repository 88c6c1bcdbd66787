/*
 * Channel login results: the channel account, a failure with string code and messages, or a
 * channel logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeChannelUserInfo;

public interface OnJuHeChannelLoginCallback {
    void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info);

    void onJuHeChannelLoginFailed(String code, String msg, String extraMsg);

    void onJuHeChannelLogoutSuccess(String msg);
}
