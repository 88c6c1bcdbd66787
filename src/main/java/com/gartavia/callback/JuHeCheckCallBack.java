/*
 * Callback that receives a single boolean result from a JuHe check.
 */
package com.gartavia.callback;

public interface JuHeCheckCallBack {
    void JuHeCheckResult(boolean show);
}
