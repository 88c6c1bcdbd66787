/*
 * Reports a chosen server id together with its channel id.
 */
package com.gartavia.callback;

public interface OnJuHeGetServerIdCallBack {
    void onJuHeGetServerIdSuccess(String serverId, String channelId);
}
