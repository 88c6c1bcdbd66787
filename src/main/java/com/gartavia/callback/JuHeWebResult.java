/*
 * Receives the raw reply text of a posted JuHe server request.
 */
package com.gartavia.callback;

public interface JuHeWebResult {
    void resultJuHe(String result);
}
