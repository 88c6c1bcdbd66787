/*
 * Wraps the GameChannelSdk singleton behind JuHe-typed methods. Each channel Listener's onSuccess
 * or onFailed becomes the matching JuHe callback, with int failure codes turned into strings and
 * an empty extraMsg. The activity passed to doJuHeChannelInit or onCreate is kept in a field and
 * reused by login, pay, exit and the no-argument float call, so one of those two must run first.
 * Login and server choice share one listener that builds a JuHeChannelUserInfo from uid and token.
 * Lifecycle, float, key and result hooks have no typed channel call and are sent as plain onEvent
 * strings.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.gamechannel.sdk.GameChannelSdk;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter between JuHe's types and the channel SDK: every call goes to the channel, and its
 * answers are mapped to the JuHe callbacks.
 */
public class JuHeSdkContainer {
    /**
     * Created lazily on the first getInstance call and returned to every later caller.
     */
    private static JuHeSdkContainer container;
    /**
     * Last activity from init or onCreate; read by the calls that need an activity but take none.
     */
    private Activity activity;

    public static JuHeSdkContainer getInstance() {
        if (container == null) {
            container = new JuHeSdkContainer();
        }
        return container;
    }

    public void doJuHeChannelInit(Activity act, final OnJuHeInitCallBack icb) {
        activity = act;
        GameChannelSdk.getInstance().init(act, new GameChannelSdk.Listener() {
            @Override
            public void onSuccess(JSONObject data) {
                icb.onJuHeInitSuccess(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                // The int code becomes its decimal text, e.g. 1001 gives "1001"; the extra message
                // passed here is empty.
                icb.onJuHeInitFailed("" + code, msg, "");
            }
        });
    }

    public void doJuHeChannelLogin(final OnJuHeChannelLoginCallback lcb) {
        // Success and failure go through channelLoginListener; the Runnable is reported to lcb as
        // a channel logout with the text "logout".
        GameChannelSdk.getInstance().login(activity, channelLoginListener(lcb), new Runnable() {
            @Override
            public void run() {
                lcb.onJuHeChannelLogoutSuccess("logout");
            }
        });
    }

    public void doJuHeChannelChooseServer(String serverId, OnJuHeChannelLoginCallback lcb) {
        GameChannelSdk.getInstance().chooseServer(serverId, channelLoginListener(lcb));
    }

    /**
     * Shared by login and chooseServer, so both report the same JuHeChannelUserInfo shape.
     */
    private GameChannelSdk.Listener channelLoginListener(final OnJuHeChannelLoginCallback lcb) {
        return new GameChannelSdk.Listener() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString yields an empty string for a missing uid or token instead of throwing.
                lcb.onJuHeChannelLoginSuccess(new JuHeChannelUserInfo(data.optString("uid"), data.optString("token")));
            }

            @Override
            public void onFailed(int code, String msg) {
                lcb.onJuHeChannelLoginFailed("" + code, msg, "");
            }
        };
    }

    public void doJuHeChannelLogout(final OnJuHeLogoutCallBack logoutcb) {
        GameChannelSdk.getInstance().logout(new GameChannelSdk.Listener() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success is reported as code "0", the same code JuHeUtils.doJuHeLogout passes
                // after a server logout.
                logoutcb.onJuHeLogoutSuccess("0");
            }

            @Override
            public void onFailed(int code, String msg) {
                // Only the code is passed on; the channel's message is dropped.
                logoutcb.onJuHeLogoutFailed("" + code);
            }
        });
    }

    public void doJuHeChannelPay(JuHePayInfo payInfo, final OnJuHePayCallBack pcb) {
        // The JuHe order id is read as set on payInfo; it stays at its initial empty value until
        // setJuHeOrderId runs.
        JSONObject order = new JSONObject();
        try {
            order.put("order_id", payInfo.getJuHeOrderId());
            order.put("product_id", payInfo.getProductId());
            order.put("price", payInfo.getPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameChannelSdk.getInstance().pay(activity, order, new GameChannelSdk.Listener() {
            @Override
            public void onSuccess(JSONObject data) {
                // The channel's data object is passed on as its JSON text.
                pcb.onJuHePaySuccess(data.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                pcb.onJuHePayFailed("" + code, msg, "");
            }
        });
    }

    public void doJuHeChannelExtendsApi(int apiId, JSONObject jparam, final JuHeCommonCb jhCommCb) {
        GameChannelSdk.getInstance().extendsApi(apiId, jparam, new GameChannelSdk.Listener() {
            @Override
            public void onSuccess(JSONObject data) {
                jhCommCb.onJuHeSuccess(data.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                // Only the message is passed on; the int code is dropped.
                jhCommCb.onJuHeFail(msg);
            }
        });
    }

    public void doJuHeChannelAppExit(final OnJuHeAppExitCallBack jExitCb) {
        GameChannelSdk.getInstance().exit(activity, new Runnable() {
            @Override
            public void run() {
                jExitCb.onJuHeAppExit();
            }
        });
    }

    public void doJuHeChannelSubmitGameData(JuHeGameData gameData, String eventType) {
        // Only the event type and role id reach the channel, as one space-separated event: type
        // "role_login" and role 42 give "submitRoleData role_login 42"; name, level and server id
        // are not sent.
        GameChannelSdk.getInstance().onEvent("submitRoleData " + eventType + " " + gameData.getRoleId());
    }

    public String getJuHeChannelSdkVersion() {
        return GameChannelSdk.VERSION;
    }

    public void doJuHeChannelShowFloat() {
        // Uses the stored activity, whose class name the overload reads, so init or onCreate must
        // have run first.
        doJuHeChannelShowFloat(activity);
    }

    public void doJuHeChannelShowFloat(Activity act) {
        GameChannelSdk.getInstance().onEvent("showFloat " + act.getLocalClassName());
    }

    public void doJuHeChannelHideFloat() {
        GameChannelSdk.getInstance().onEvent("hideFloat");
    }

    public void doJuHeChannelShowGameCenter() {
        GameChannelSdk.getInstance().onEvent("showGameCenter");
    }

    public boolean dispatchKeyEvent(Activity act, KeyEvent event) {
        // The key event's handled flag is whatever onEvent returns for the "dispatchKeyEvent
        // <keyCode>" text.
        return GameChannelSdk.getInstance().onEvent("dispatchKeyEvent " + event.getKeyCode());
    }

    public void onBackPressed(Activity act) {
        GameChannelSdk.getInstance().onEvent("onBackPressed");
    }

    public void onCreate(Activity act) {
        // Also replaces the stored activity, so later login, pay and exit calls use this one.
        activity = act;
        GameChannelSdk.getInstance().onEvent("onCreate");
    }

    public void onStart(Activity act) {
        GameChannelSdk.getInstance().onEvent("onStart");
    }

    public void onRestart(Activity act) {
        GameChannelSdk.getInstance().onEvent("onRestart");
    }

    public void onResume(Activity act) {
        GameChannelSdk.getInstance().onEvent("onResume");
    }

    public void onPause(Activity act) {
        GameChannelSdk.getInstance().onEvent("onPause");
    }

    public void onStop(Activity act) {
        GameChannelSdk.getInstance().onEvent("onStop");
    }

    public void onDestroy(Activity act) {
        GameChannelSdk.getInstance().onEvent("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        GameChannelSdk.getInstance().onEvent("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is forwarded; the result code and intent are not.
        GameChannelSdk.getInstance().onEvent("onActivityResult " + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameChannelSdk.getInstance().onEvent("onRequestPermissionsResult " + requestCode);
    }
}
