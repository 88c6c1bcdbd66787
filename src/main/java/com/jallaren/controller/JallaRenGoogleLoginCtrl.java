/*
 * Runs Google sign-in for a shared controller, then exchanges the resulting ID token with the
 * backend for an account and finishes the SDK login. initGoogleLogin must run first: it stores the
 * activity and builds the sign-in client, the credential request, a shared cancellation signal and
 * credentialManager. startGoogleLogin and startGoogleLoginInUserCenter first call googleLogout,
 * then ask credentialManager for a credential, and fall back to startGoogleSignIn's activity flow
 * on error. The host activity must forward onActivityResult and onRequestPermissionsResult here,
 * because results for request codes 51, 52 and 31 resume the flow. The normal path ends in
 * verifyGoogleToken and doGoogleAccountLoginAction, while the user-center path only hands the ID
 * token to strCallBack.
 */
package com.jallaren.controller;

import a0.a_2;
import a0.h_2;
import a0.i_2;
import a0.j_2;
import a0.p_2;
import a0.q_2;
import a0.r_2;
import a0.u_2;
import a0.w_2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b0.k_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.tasks.Task;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.tools.JallaRenXmlTools;

import java.util.concurrent.Executors;

import l5.c_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all login state in one shared instance, so a second login overwrites the callbacks and
 * account fields of an earlier one still in progress.
 */
public class JallaRenGoogleLoginCtrl {
    /**
     * Set by initGoogleLogin and again by startGoogleLogin, and used for every resource lookup, UI
     * call and HTTP request.
     */
    private Activity activity;
    private b_2 mGoogleSignInClient;
    private i_2 credentialManager;
    private q_2 request;
    private CancellationSignal cancellationSignal;
    public static JallaRenGoogleLoginCtrl googleCtrl = null;
    /**
     * Filled by verifyGoogleToken's response so that onRequestPermissionsResult can finish the
     * login after the storage-permission dialog returns.
     */
    private String username,password,code;

    /**
     * Set only in startGoogleLogin, and used to report the outcome of every non-user-center path.
     */
    private JallaRenCommonCallBack googleCallBack;
    /**
     * Set only in startGoogleLoginInUserCenter, and receives the raw ID token rather than a
     * completed login.
     */
    private JallaRenStrCallBack strCallBack;

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static JallaRenGoogleLoginCtrl instance() {
        if (googleCtrl == null) {
            googleCtrl = new JallaRenGoogleLoginCtrl();
        }
        return googleCtrl;
    }

    public void initGoogleLogin(Activity activity) {
        this.activity = activity;

        // Both the legacy options and the credential option below use the same server_client_id
        // string resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.l).
                d(JallaRenRes.getString(activity, "server_client_id")).b().c().a();
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(activity, gso);
        Log.d("kxd", "server_client_id = " + JallaRenRes.getString(activity, "server_client_id"));

        // The builder receives c(false), the server client ID, b(true) and, through d, the
        // lowercase MD5 of the device ID.
        l5.a_2 googleIdOption = new l5.a_2.a_3().c(false).e(JallaRenRes.getString(activity, "server_client_id"))
                .b(true).d(JallaRenMD5.lowerCaseMd5(JallaRenDeviceInfo.getDeviceID(activity))).a();

        request = new q_2.a_2().a(googleIdOption).b();

        // A single signal is reused by every later credentialManager.b call, so cancelling it
        // affects any request that is still pending.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("kxd","cancellationSignal onCancel");
            }
        });

        credentialManager = i_2.c(activity);
    }

    /**
     * Request code 51 comes from startGoogleSignIn(false) and code 52 from
     * startGoogleSignIn(true); any other code is ignored.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            if (requestCode == 51){
                Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.d(data);
                this.handleGoogleSignInResult(task);
            }else if (requestCode == 52) {
                // The user-center path skips backend verification and passes the ID token straight
                // to strCallBack, reporting failure as "-2" with the value of e.b() in both the
                // message and the flag.
                Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.d(data);

                try {
                    GoogleSignInAccount account = task.k(a4.b_2.class);

                    String googleID = account.T();
                    String idToken = account.Y();
                    Log.d("kxd", "handleSignInResult, id = " + googleID);

                    strCallBack.onSuccess(idToken);

                } catch (a4.b_2 e) {
                    Log.w("kxd", "signInResult:failed code=" + e.b() + ", message = " + e.getMessage());
                    strCallBack.onFailed("-2", "code:" + e.b(), ""+e.b());
                }
            }
    }

    /**
     * Handles only request code 31, which verifyGoogleToken raises when saving the account picture
     * needs storage permission.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults){
        Log.d("kxd", "google ctrl onRequestPermissionsResult");
        if (requestCode == 31){
            // An empty grantResults array counts as a denial, so no picture is saved.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"),
                        username, password);
                JallaRenToast.showMsg(activity,
                        String.format(JallaRenRes.getString(activity, "jallaren_third_bind"),
                                JallaRenRes.getString(activity, "jallaren_google_bind"), username));
            }else {
                // When is_exit is set, a denial ends the process here and the login below is never
                // completed.
                if (JallaRenStatus.instance().is_exit){
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

            }

            //收尾登录操作
            doGoogleAccountLoginAction(username, password, code);

        }
    }

    /**
     * Called for request code 51 and sends the account's ID and ID token to verifyGoogleToken; a
     * failure is reported to googleCallBack as "-2" with the localized failure text and e.b() as
     * the flag.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.k(a4.b_2.class);

            String googleID = account.T();
            String idToken = account.Y();
            Log.d("kxd", "handleSignInResult, id = " + googleID);

            verifyGoogleToken(googleID, idToken, googleCallBack);

        } catch (a4.b_2 e) {
            Log.w("kxd", "signInResult:failed code=" + e.b() + ", message = " + e.getMessage());
            googleCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_loginfailed_toast"), ""+e.b());
        }
    }

    /**
     * Legacy fallback used when credentialManager reports an error; inUserCenter selects both the
     * request code and which callback receives the result.
     */
    private void startGoogleSignIn(boolean inUserCenter){
        // Called before looking up the stored account; its effect depends on the client code,
        // which this class does not contain.
        mGoogleSignInClient.e();
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.c(activity);
        // With no stored account, the sign-in activity is started and the result arrives later
        // through onActivityResult. Otherwise the stored account is used at once without any UI.
        if (account == null){
            Log.d("kxd","account == null");

            Intent signInIntent = mGoogleSignInClient.x();
            if (inUserCenter)
                activity.startActivityForResult(signInIntent, 52);
            else
                activity.startActivityForResult(signInIntent, 51);

        }else {
            Log.d("kxd","account != null, id = " + account.T());

            if (inUserCenter)
                strCallBack.onSuccess(account.Y());
            else
                verifyGoogleToken(account.T(), account.Y(), googleCallBack);
        }
    }

    /**
     * When verifyDirectly is true, no UI is shown and the supplied googleID and googleToken go
     * straight to backend verification.
     */
    public void startGoogleLogin(Activity activity, JallaRenCommonCallBack commonCallBack, boolean verifyDirectly, String googleID, String googleToken){
        this.googleCallBack = commonCallBack;
        this.activity = activity;

        if (verifyDirectly){
            verifyGoogleToken(googleID, googleToken, commonCallBack);

        }else {
            // googleLogout calls finish on both success and error, so the credential request
            // always follows. If credentialManager is still null, finish is never called and the
            // login never starts.
            googleLogout(new JallaRenCallBack() {
                @Override
                public void finish(String result) {
                    credentialManager.b(
                            activity,
                            request,
                            cancellationSignal,
                            Executors.newSingleThreadExecutor(),
                            new j_2<r_2, k_2>() {
                                @Override
                                public void onError(@NonNull k_2 e) {
                                    Log.d("kxd","登录失败回调, " + e.toString());
                                    // Any credential error, including user cancellation, falls
                                    // back to the GoogleSignInAccount activity flow with request
                                    // code 51.
                                    startGoogleSignIn(false);
                                }

                                @Override
                                public void onResult(r_2 result) {
                                    Log.d("kxd","登录成功回调");
                                    handleCredentialManagerSignIn(result);
                                }
                            });
                }
            });
        }
    }

    /**
     * Returns silently if no activity has been stored yet, so initGoogleLogin or startGoogleLogin
     * must have run first.
     */
    public void startGoogleLoginInUserCenter(JallaRenStrCallBack strCallBack) {
        if (activity == null)
            return;

        this.strCallBack = strCallBack;

        // Follows the same logout-then-request sequence as startGoogleLogin, but the result is
        // handled inline and reported to strCallBack.
        googleLogout(new JallaRenCallBack() {
            @Override
            public void finish(String result) {
                credentialManager.b(
                        activity,
                        request,
                        cancellationSignal,
                        Executors.newSingleThreadExecutor(),
                        new j_2<r_2, k_2>() {
                            @Override
                            public void onError(@NonNull k_2 e) {
                                Log.d("kxd","UserCenter 登录失败回调, " + e.toString());
                                startGoogleSignIn(true);
                            }

                            @Override
                            public void onResult(r_2 result) {
                                Log.d("kxd","UserCenter登录成功回调");
                                // Handle the successfully returned credential.
                                h_2 credential = result.a();

                                // Only the ID-token branch calls strCallBack; the w_2 and u_2
                                // branches and the unexpected-type branches just log, so the
                                // caller gets no callback in those cases.
                                if (credential instanceof w_2) {
                                    ((w_2) credential).c();
                                    Log.d("kxd","UserCenter Share responseJson such as a GetCredentialResponse on your server to validate and authenticate");
                                } else if (credential instanceof u_2) {
                                    u_2 passwordCredential =
                                            (u_2) credential;
                                    String username = passwordCredential.c();
                                    Log.d("kxd","UserCenter Send ID and password to your server to validate and authenticate, "
                                            + username);
                                } else if (credential instanceof p_2) {
                                    // The type string from credential.b() must match exactly
                                    // before the credential data is converted with c_2.c.
                                    if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.b())) {
                                        Log.d("kxd", "UserCenter GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
                                        // Use googleIdTokenCredential and extract id to validate and
                                        // authenticate on your server.
                                        c_2 googleIdTokenCredential = c_2.c(
                                                ((p_2) credential).a());
                                        String token = googleIdTokenCredential.f();
                                        String googleId = googleIdTokenCredential.e();
                                        String googleIdTokenType = googleIdTokenCredential.b();
                                        String googleIdTokenDisplayName = googleIdTokenCredential.d();
                                        String googleIdTokenPhoneNumber = googleIdTokenCredential.g();

                                        Log.d("kxd","idToken received = " + (token != null));
                                        Log.d("kxd","googleId = " + googleId);
                                        Log.d("kxd","type = " + googleIdTokenType);
                                        Log.d("kxd","displayName = " + googleIdTokenDisplayName);
                                        Log.d("kxd","phoneNumber = " + googleIdTokenPhoneNumber);

                                        strCallBack.onSuccess(token);

                                    } else {
                                        Log.d("kxd", "Unexpected type of credential 1");
                                    }
                                } else {
                                    Log.d("kxd", "Unexpected type of credential 2");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the token from an ID-token credential to verifyGoogleToken; unexpected types report
     * "-2" to googleCallBack. The w_2 and u_2 branches only log, leaving googleCallBack without a
     * result.
     */
    private void handleCredentialManagerSignIn(r_2 result) {
        // Handle the successfully returned credential.
        h_2 credential = result.a();

        if (credential instanceof w_2) {
            ((w_2) credential).c();
            Log.d("kxd","Share responseJson such as a GetCredentialResponse on your server to validate and authenticate");
        } else if (credential instanceof u_2) {
            u_2 passwordCredential =
                    (u_2) credential;
            String username = passwordCredential.c();
            Log.d("kxd","Send ID and password to your server to validate and authenticate, "
                    + username);
        } else if (credential instanceof p_2) {
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.b())) {
                Log.d("kxd", "GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
                // Use googleIdTokenCredential and extract id to validate and
                // authenticate on your server.
                c_2 googleIdTokenCredential = c_2.c(
                        ((p_2) credential).a());
                String token = googleIdTokenCredential.f();
                String googleId = googleIdTokenCredential.e();
                String googleIdTokenType = googleIdTokenCredential.b();
                String googleIdTokenDisplayName = googleIdTokenCredential.d();
                String googleIdTokenPhoneNumber = googleIdTokenCredential.g();

                Log.d("kxd","idToken received = " + (token != null));
                Log.d("kxd","googleId = " + googleId);
                Log.d("kxd","type = " + googleIdTokenType);
                Log.d("kxd","displayName = " + googleIdTokenDisplayName);
                Log.d("kxd","phoneNumber = " + googleIdTokenPhoneNumber);

                //验证token值
                verifyGoogleToken(googleId, token, googleCallBack);

            } else {
                Log.d("kxd", "Unexpected type of credential 1");
                googleCallBack.onFailed("-2","Unexpected type of credential 1","");
            }
        } else {
            Log.d("kxd", "Unexpected type of credential 2");
            googleCallBack.onFailed("-2","Unexpected type of credential 2","");
        }
    }

    /**
     * Builds the request signature as the uppercase MD5 of the app secret followed by "app_id",
     * "bundleId", "channel", "deviceid" and "id_token", each with its value appended. For example,
     * with app ID 7, bundle com.x, channel gp, device d1 and token t, the hashed text is secret +
     * "app_id7bundleIdcom.xchannelgpdeviceidd1id_tokent".
     */
    public void verifyGoogleToken(String googleID, String idtoken, JallaRenCommonCallBack callBack) {
        String key = JallaRenAppInfo.getAppSecret(activity) + "app_id" + JallaRenAppInfo.getAppId(activity)
                + "bundleId" + JallaRenAppInfo.getBundleId(activity) + "channel" + JallaRenAppInfo.getAppChannel(activity)
                + "deviceid" + JallaRenDeviceInfo.getDeviceID(activity)
                + "id_token" + idtoken;
        key = JallaRenMD5.upperCaseMd5(key);

        // The channel is part of the signed text but is not passed as its own argument, so the
        // backend must get it some other way to check the key.
        JallaRenHttpsApi.getInstance().jallarenVerifyGoogleLoginToken(activity, JallaRenAppInfo.getAppId(activity),
                idtoken, JallaRenDeviceInfo.getDeviceID(activity), JallaRenAppInfo.getBundleId(activity),
                key, new JallaRenHttpsResult() {
                    @Override
                    public void result(String result) {

                        // A null HTTP result returns without calling callBack, so the caller
                        // receives no outcome.
                        if (result == null) {
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(result);
                            // The stored fields are only overwritten after a successful status, so
                            // a failed response leaves the previous account values in place.
                            if (json.optBoolean("status")) {
                                username = json.optJSONObject("data").optString("username");
                                password = json.optJSONObject("data").optString("password");
                                code = json.optJSONObject("data").optString("code");

                                // For a new account, this sets the register flag and type and
                                // sends an Adjust event, but only if juhe_config.xml has a
                                // non-empty Adjust_EventToken_Register_Google token.
                                if (json.optJSONObject("data").optBoolean("isNew")) {
                                    JallaRenStatus.instance().isRegister = true;
                                    //adjust
                                    JallaRenStatus.instance().sdkUserRegType = "google";
                                    String token = JallaRenXmlTools.readXmlMsg(activity, "juhe_config.xml", "Adjust_EventToken_Register_Google");
                                    if (!JallaRenUtils.checkEmpty(token)) {
                                        JallaRenAdjustCtrl.instance().pushAdjustEvent(activity, token);
                                    }
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                // A password of exactly 32 characters skips the picture step and
                                // logs in directly; any other length may save a picture of the
                                // credentials first.
                                if (password.length() != 32){
                                    // The dialog, permission request, picture and toast need the
                                    // UI thread, so this branch is posted to it, while the other
                                    // branches continue on the thread that delivered the HTTP
                                    // result.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!JallaRenStatus.instance().bSaveAccountPic){
                                                doGoogleAccountLoginAction(username, password, code);

                                            }else {

                                                String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                                // Only the first entry of the storage permission
                                                // array is checked, although the whole array is
                                                // requested.
                                                if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) !=
                                                        PackageManager.PERMISSION_GRANTED){
                                                    JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                        @Override
                                                        public void onClicked(int pos) {
                                                            // The login is continued in
                                                            // onRequestPermissionsResult with code 31, and only
                                                            // after the user taps the tips dialog.
                                                            ActivityCompat.requestPermissions(activity, save_permissions, 31);
                                                        }
                                                    });
                                                }else{
                                                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"),
                                                            username, password);
                                                    JallaRenToast.showMsg(activity,
                                                            String.format(JallaRenRes.getString(activity, "jallaren_third_bind"),
                                                                    JallaRenRes.getString(activity, "jallaren_google_bind"), username));

                                                    doGoogleAccountLoginAction(username, password, code);
                                                }

                                            }
                                        }
                                    });

                                }else{
                                    doGoogleAccountLoginAction(username, password, code);
                                }

                            }else {
                                // A false status returns the server's message with the code and
                                // flag "-3".
                                callBack.onFailed("-3", json.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("-3", "google verify json error", "google verify json error");
                        }
                    }
                });
    }

    /**
     * The third parameter receives the code value from verifyGoogleToken and passes it on to
     * getTokenByCode.
     */
    private void doGoogleAccountLoginAction(String username, String password, String token) {
        JallaRenLoginController.instance().getTokenByCode(activity, username, password, token,
                new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Success is reported as onSuccess(null), so callers learn only that the
                        // login finished, not its result data.
                        googleCallBack.onSuccess(null);
                    }

                    @Override
                    public void onFailed(String code, String message, String flag) {
                        // Any failure from getTokenByCode is remapped to code and flag "-4",
                        // keeping only the message.
                        googleCallBack.onFailed("-4", message, "-4");
                    }
                });
    }

    /**
     * Creates its own local cancellation signal, separate from the field, so cancelling the
     * sign-in request does not cancel this call.
     */
    private void googleLogout(JallaRenCallBack callBack) {
        a_2 gpr = new a_2();

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("kxd","googleLogout cancellationSignal onCancel");
            }
        });
        // Without a credentialManager, the callback is never invoked and the caller's follow-up
        // step never runs.
        if (credentialManager != null)
        credentialManager.a(gpr, cancellationSignal, Executors.newSingleThreadExecutor(), new j_2<Void, b0.a_2>() {
            @Override
            public void onError(@NonNull b0.a_2 e) {
                Log.d("kxd","google注销出错");
                // Both outcomes call finish, and callers ignore the "error" or "success" string,
                // so the sign-in continues either way.
                callBack.finish("error");
            }

            @Override
            public void onResult(Void result) {
                Log.d("kxd","google注销登录成功");
                callBack.finish("success");
            }
        });
    }
}
