/*
 * Logout outcome with a string code on each side; the shown success paths pass "0".
 */
package com.gartavia.callback;

public interface OnJuHeLogoutCallBack {
    void onJuHeLogoutFailed(String code);

    void onJuHeLogoutSuccess(String code);
}
