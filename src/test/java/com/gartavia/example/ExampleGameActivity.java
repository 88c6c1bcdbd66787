/*
 * Sample host activity that shows how a game wires JuHeSdk. Every lifecycle step, activity result
 * and permission result is forwarded to the SDK's shared instance, and the activity itself takes
 * the init, login, pay and logout answers. The package-private login, enterGame, buyGold and
 * logout are called from outside. Each answer lands in answers, so a test can wait for a count.
 */
package com.gartavia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The example game's activity: it forwards its lifecycle to JuHeSdk, inits in onCreate, and prints each answer. */
public class ExampleGameActivity extends Activity implements OnJuHeInitCallBack, OnJuHeLoginCallBack, OnJuHePayCallBack, OnJuHeLogoutCallBack {
    /**
     * Gains exactly one entry per callback and one per submitted role. ExampleGameRun polls its
     * size, so any new answer path must go through print, or those waits run until they time out.
     */
    final List<String> answers = new ArrayList<String>();

    private void print(String answer) {
        answers.add(answer);
        System.out.println("[example game] " + answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives onCreate before init is requested. Passing this twice makes the
        // activity both the context and the init callback.
        JuHeSdk.getInstance().onCreate(this);
        JuHeSdk.getInstance().doJuHeInit(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JuHeSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JuHeSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the SDK is told before super runs, the reverse of onStart and onResume,
        // where super runs first.
        JuHeSdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        JuHeSdk.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        JuHeSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the SDK see returns from screens it started, such as the
        // settings screen the init tests expect back with request code 322.
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void login() {
        JuHeSdk.getInstance().doJuHeLogin(this);
    }

    void enterGame() {
        // The role-login submission takes no callback, so print records it at once rather than on
        // a server reply.
        JuHeSdk.getInstance().doJuHeSubmitGameData(new JuHeGameData("r1", "Hero", "1", "s101"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        print("role data submitted");
    }

    void buyGold() {
        // The price is passed as a string. The pay tests show 6.00 accepted for gold_60 and 5.00
        // refused with wrong price.
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "6.00"), this);
    }

    void logout() {
        JuHeSdk.getInstance().doJuHeLogout(this);
    }

    @Override
    public void onJuHeInitSuccess(JSONObject info) {
        print("init success " + info);
    }

    @Override
    public void onJuHeInitFailed(String code, String msg, String extraMsg) {
        print("init failed " + code + " " + msg);
    }

    @Override
    public void onJuHeLoginSuccess(JuHeUserInfo userInfo) {
        print("login success, user id " + userInfo.getJuHe_userid());
    }

    @Override
    public void onJuHeLoginFailed(String code, String msg, String extraMsg) {
        print("login failed " + code + " " + msg);
    }

    @Override
    public void onJuHeLogoutSuccess(String msg) {
        print("logout success " + msg);
    }

    @Override
    public void onJuHeLogoutFailed(String code) {
        print("logout failed " + code);
    }

    @Override
    public void onJuHePaySuccess(String msg) {
        print("pay success " + msg);
    }

    @Override
    public void onJuHePayFailed(String code, String msg, String extraMsg) {
        print("pay failed " + code + " " + msg);
    }
}
