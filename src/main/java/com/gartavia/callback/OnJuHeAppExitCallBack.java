/*
 * Fired by JuHeSdkContainer when the channel SDK's exit flow runs.
 */
package com.gartavia.callback;

public interface OnJuHeAppExitCallBack {
    void onJuHeAppExit();
}
