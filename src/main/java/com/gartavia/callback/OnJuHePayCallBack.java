/*
 * Payment outcome: the success data as text, or code and messages.
 */
package com.gartavia.callback;

public interface OnJuHePayCallBack {
    void onJuHePaySuccess(String paysuccess);

    void onJuHePayFailed(String code, String msg, String extraMsg);
}
