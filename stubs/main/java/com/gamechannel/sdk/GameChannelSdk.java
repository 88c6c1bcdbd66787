package com.gamechannel.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the channel SDK (a sign-in and billing service) that JuHeSdkContainer adapts.
 * Init succeeds; login answers an account made from the device's ANDROID_ID; logout succeeds;
 * pay answers unpaid, unless a test sets {@link #paid}; float, game centre, role data, key,
 * back and lifecycle calls are only logged; exit and the extends API answer at once.
 */
public class GameChannelSdk {
    public interface Listener {
        void onSuccess(JSONObject data);

        void onFailed(int code, String msg);
    }

    public static final String VERSION = "1.0.0";
    /** Only a test sets this. */
    public static boolean paid = false;
    private static GameChannelSdk channelSdk;
    private JSONObject account;
    private Runnable playerLogoutListener;

    public static GameChannelSdk getInstance() {
        if (channelSdk == null) {
            channelSdk = new GameChannelSdk();
        }
        return channelSdk;
    }

    public void init(Activity act, Listener listener) {
        Log.d("GameChannelSdk", "init " + act.getPackageName());
        listener.onSuccess(new JSONObject());
    }

    /** Answers the account; playerLogout runs when the player logs out in the channel's own screen. */
    public void login(Activity act, Listener listener, Runnable playerLogout) {
        playerLogoutListener = playerLogout;
        try {
            account = new JSONObject();
            account.put("uid", "ch_" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID));
            account.put("token", UUID.randomUUID().toString());
            listener.onSuccess(account);
        } catch (JSONException e) {
            listener.onFailed(-1, e.getMessage());
        }
    }

    /** The player logs out in the channel's own account screen. */
    public void playerLogout() {
        account = null;
        playerLogoutListener.run();
    }

    public void chooseServer(String serverId, Listener listener) {
        Log.d("GameChannelSdk", "chooseServer " + serverId);
        if (account == null) {
            listener.onFailed(-2, "not logged in");
        } else {
            listener.onSuccess(account);
        }
    }

    public void logout(Listener listener) {
        account = null;
        listener.onSuccess(new JSONObject());
    }

    public void pay(Activity act, JSONObject order, Listener listener) {
        Log.d("GameChannelSdk", "pay " + order);
        if (paid) {
            listener.onSuccess(order);
        } else {
            listener.onFailed(-1, "unpaid");
        }
    }

    public void extendsApi(int apiId, JSONObject param, Listener listener) {
        Log.d("GameChannelSdk", "extendsApi " + apiId);
        listener.onSuccess(param);
    }

    /** The player confirms leaving the game. */
    public void exit(Activity act, Runnable onExit) {
        onExit.run();
    }

    public boolean onEvent(String name) {
        Log.d("GameChannelSdk", name);
        return false;
    }
}
