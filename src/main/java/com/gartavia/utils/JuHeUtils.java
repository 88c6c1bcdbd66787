/*
 * Static helpers for the JuHe server API and for device and app facts. Every request goes through
 * doJuHePost, which adds package_id and app_id, signs the sorted parameters with MD5 plus the app
 * secret, and posts them to JuHeConstants.SJJH_SERVER_URL. Reply handlers parse through
 * parseJuHeReply, so a missing or broken reply reads as an empty object. Login replies fill
 * JuHeUserInfo, JuHeStatus and JuHeShuShuData and store the token in the juhe_sdk preferences,
 * which inside login and logout then use; order creation needs that login state first. onResume
 * and onPause bracket the app_start and app_end events.
 */
package com.gartavia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnJuHeCreateOrderCallback;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.models.JuHePrivacyModel;
import com.gartavia.models.JuHeResModel;
import com.gartavia.models.JuHeShuShuCtrl;
import com.gartavia.status.JuHeShuShuData;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.tools.JuHeWebParamsTools;
import com.gartavia.view.zdy.JuHeDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeUtils {
    /**
     * Preferences file holding the "installed" flag and the saved login "token".
     */
    private static final String PREFS = "juhe_sdk";
    /**
     * Null until a setter runs; while null, the package id is read from juhe_config.xml.
     */
    private static String juHePackageId;
    /**
     * Written by onResume and read by onPause to compute the session duration.
     */
    private static long resumeTime;

    /**
     * Handler for posts whose reply only needs to be logged.
     */
    private static final JuHeWebResult LOG_RESULT = new JuHeWebResult() {
        @Override
        public void resultJuHe(String result) {
            Log.d("kxd", "juhe result = " + result);
        }
    };

    /** Posts params with package_id, app_id and their sign to path on the current server line. */
    public static void doJuHePost(Context context, String path, Map<String, String> params, JuHeWebResult cb) {
        // The TreeMap copy sorts keys so the signed text has a fixed order, and the caller's map
        // is left untouched.
        Map<String, String> signed = new TreeMap<String, String>(params);
        signed.put("package_id", getJuHePackageId(context));
        signed.put("app_id", JuHeAppInfo.instance().getJuHeAppId(context));
        // The signed text joins raw, unencoded pairs in key order, e.g. app_id=A, order_id=7,
        // package_id=P gives "app_id=A&order_id=7&package_id=P", and the secret is appended before
        // hashing.
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // sign is added after the text is built, so it is not part of its own input; the body is
        // URL-encoded only after that.
        signed.put("sign", md5(plain + JuHeAppInfo.instance().getJuHeAppSecret(context)));
        // The target is whatever server line is current, so JuHeConstants.initRealSJJHUrl must
        // have chosen one first.
        JuHeWebAction.getInstance().doJuHePostAction(JuHeConstants.SJJH_SERVER_URL + path, JuHeWebParamsTools.paramEncode(signed), cb);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads back the leading zeros BigInteger
            // drops, giving 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Java platforms are required to support MD5, so this wrap only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new TreeMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** The reply as JSON; an empty object for no reply or one that isn't JSON. */
    private static JSONObject parseJuHeReply(String result) {
        // With an empty object the opt calls return their defaults: false, "" or null.
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Posts only the signed base fields; JuHeConstants uses this to probe each server line and
     * moves on when it answers null.
     */
    public static void doJuHeRequestJuHeServerStatus(Context context, JuHeWebResult cb) {
        doJuHePost(context, "/api/init", params(), cb);
    }

    public static boolean checkJuHePermissionExist(Activity activity, JuHeCommonCb cb) {
        return JuHePrivacyModel.getInstance().checkJuHePermission(activity, cb);
    }

    /**
     * True once doJuHePostActiveData has had a success reply on this device.
     */
    public static boolean IsJuHeInstalled(Context context) {
        return prefs(context).getBoolean("installed", false);
    }

    public static void doJuHePostActiveData(final Context context) {
        doJuHePost(context, "/api/active", params("device_id", JuHeDeviceInfo.getJuHeDeviceID(context),
                "device_name", JuHeDeviceInfo.getJuHeDeviceModel(), "system_version", JuHeDeviceInfo.getJuHeSystemVersion(),
                "app_version", getJuHeAppVersionCode(context), "net_status", getJuHeNetworkStatus(context)), new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                // The flag is set only on success, so a failed activation is reported again on a
                // later call.
                if (parseJuHeReply(result).optBoolean("success")) {
                    prefs(context).edit().putBoolean("installed", true).apply();
                }
            }
        });
    }

    public static void doJuHeCheckUpdate(Context context, JuHeWebResult cb) {
        doJuHePost(context, "/api/update", params("app_version", getJuHeAppVersionCode(context)), cb);
    }

    public static void doGetJuHeLogininfo(Context context, JuHeChannelUserInfo info, JuHeWebResult cb) {
        // Trades the channel uid and token for a JuHe account; loginResult stores it before cb
        // runs.
        doJuHePost(context, "/api/login", params("uid", info.getJuHe_uid(), "token", info.getJuHe_token()), loginResult(context, cb));
    }

    public static void doJuHeGetInsideLoginInfo(Context context, JuHeWebResult cb) {
        // Logs in again with the token saved by the last successful login; with none saved an
        // empty token is sent.
        doJuHePost(context, "/api/inside_login", params("token", prefs(context).getString("token", "")), loginResult(context, cb));
    }

    /** Keeps the account of a successful login reply, its token on the device, then hands the reply on. */
    private static JuHeWebResult loginResult(final Context context, final JuHeWebResult cb) {
        return new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                JSONObject reply = parseJuHeReply(result);
                // optString converts a numeric code too, so both 0 and "0" count as success.
                if (reply.optString("code").equals("0")) {
                    JSONObject data = reply.optJSONObject("data");
                    // Account, refund flag and analytics fields come from the reply's data object.
                    JuHeUserInfo.getInstance().setJuHeLoginData(data);
                    JuHeStatus.instance().refund_agreement = data.optBoolean("refund_agreement");
                    JuHeShuShuData.instance().account_id = data.optString("userid");
                    JuHeShuShuData.instance().sdk_register_time = data.optString("register_time");
                    // Saving the token is what lets doJuHeGetInsideLoginInfo log in again later.
                    prefs(context).edit().putString("token", data.optString("token")).apply();
                }
                // cb gets the raw reply on success and failure alike.
                cb.resultJuHe(result);
            }
        };
    }

    public static void doJuHeLogout(final Context context, final OnJuHeLogoutCallBack cb) {
        doJuHePost(context, "/api/logout", params("token", JuHeUserInfo.getInstance().getJuHe_token()), new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                JSONObject reply = parseJuHeReply(result);
                if (reply.optBoolean("success")) {
                    // Removing the saved token stops inside login from reusing it.
                    prefs(context).edit().remove("token").apply();
                    cb.onJuHeLogoutSuccess("0");
                } else {
                    // A reply without a code, including no reply, gives "-1".
                    cb.onJuHeLogoutFailed(reply.optString("code", "-1"));
                }
            }
        });
    }

    public static void doGetJuHeNotice(final Activity activity) {
        doJuHePost(activity, "/api/notice", params(), new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                JSONObject reply = parseJuHeReply(result);
                if (reply.optBoolean("success")) {
                    JSONObject data = reply.optJSONObject("data");
                    // Shows the notice title and content with one confirm button that has no
                    // listener.
                    showJuHeWarningDialog(activity, data.optString("title"), data.optString("content"),
                            JuHeResModel.instance().getJuHeString(activity, "juhe_str_confirm"), null);
                }
            }
        });
    }

    public static void doJuHeCreateOrder(Context context, JuHePayInfo payInfo, final OnJuHeCreateOrderCallback cb) {
        // Userid and token come from JuHeUserInfo, so a login must succeed first for them to be
        // filled.
        doJuHePost(context, "/api/create_order", params("product_id", payInfo.getProductId(), "price", payInfo.getPrice(),
                "userid", JuHeUserInfo.getInstance().getJuHe_userid(), "token", JuHeUserInfo.getInstance().getJuHe_token()), new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                JSONObject reply = parseJuHeReply(result);
                if (result == null || reply.optBoolean("success")) {
                    cb.onJuHeCreateOrderSuccess(reply.optJSONObject("data"));
                } else {
                    // Missing fields give "", "" and false.
                    cb.onJuHeCreateOrderFailed(reply.optString("code"), reply.optString("message"), reply.optBoolean("cp_check"));
                }
            }
        });
    }

    public static void doJuHeSubmitGameData(Context context, JuHeGameData gameData, String eventType) {
        // The reply is only logged.
        doJuHePost(context, "/api/role", params("role_id", gameData.getRoleId(), "role_name", gameData.getRoleName(),
                "role_level", gameData.getRoleLevel(), "server_id", gameData.getServerId(), "event_type", eventType), LOG_RESULT);
    }

    public static void doJuHeSendH5LoadingData(Context context, String account, String gameAreaName, String roleName, String roleId) {
        doJuHePost(context, "/api/h5_loading", params("account", account, "area_name", gameAreaName,
                "role_name", roleName, "role_id", roleId), LOG_RESULT);
    }

    /**
     * One positive button only; a null listener is passed straight to JuHeDialog.
     */
    public static void showJuHeWarningDialog(Activity activity, String title, String msg, String confirm, DialogInterface.OnClickListener listener) {
        JuHeDialog.Builder builder = new JuHeDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(confirm, listener);
        builder.create().show();
    }

    public static void showJuHeToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void setJuHePackageId(String packageId) {
        juHePackageId = packageId;
    }

    /**
     * From now on these values override juhe_config.xml in every signed request.
     */
    public static void setJuHePackageIdAndSecret(String packageId, String appId, String appSecret) {
        juHePackageId = packageId;
        JuHeAppInfo.instance().juHeAppId = appId;
        JuHeAppInfo.instance().juHeAppSecret = appSecret;
    }

    public static String getJuHePackageId(Context context) {
        return juHePackageId != null ? juHePackageId : JuHeXmlTools.readJuHeXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id");
    }

    public static String getJuHeNetworkStatus(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return JuHeConstants.JUHE_NETWORK_NONE;
        }
        // A connected Wi-Fi network gives "wifi", any other connected type gives "mobile", and no
        // connection gives "none".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getJuHeNetIsp(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String getJuHeWifiSSID(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
    }

    public static String getJuHeBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getJuHeAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getJuHeAppVersionCode(Context context) {
        // versionCode as decimal text, e.g. 12 gives "12".
        return "" + packageInfo(context).versionCode;
    }

    public static String getJuHeAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so the checked exception is wrapped.
            throw new RuntimeException(e);
        }
    }

    public static String getJuHeSdkVersion() {
        return "1.0.0";
    }

    public static void onResume(Activity activity) {
        // Marks the start of the session that onPause measures.
        resumeTime = System.currentTimeMillis();
        JuHeShuShuCtrl.instance().track("app_start", null);
    }

    public static void onPause(Activity activity) {
        try {
            JSONObject params = new JSONObject();
            // Whole seconds by integer division: 65400 ms gives 65; onResume must run first for a
            // meaningful value.
            params.put("duration", (System.currentTimeMillis() - resumeTime) / 1000);
            JuHeShuShuCtrl.instance().track("app_end", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
