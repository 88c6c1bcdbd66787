/*
 * Generic callback pair: a success message text, or an error text.
 */
package com.gartavia.callback;

public interface JuHeCommonCb {
    void onJuHeSuccess(String msg);

    void onJuHeFail(String error);
}
