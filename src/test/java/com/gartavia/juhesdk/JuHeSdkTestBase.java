/*
 * Gives each Robolectric test a fresh activity, a running JuHeServerStub and a JuHeSdk whose
 * callbacks all land in one recording map. setUpJuHe resets the static state that tests change and
 * then calls onCreate, so every test begins from the same values. Tests call initJuHe or
 * loginJuHe, or an SDK method with answers as the callback, and then block in waitFor until that
 * callback has fired. The helpers also read back what the server received, which dialogs are
 * showing and what was logged. Every wait goes through waitUntil, which runs the main looper while
 * polling.
 */
package com.gartavia.juhesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.gamechannel.sdk.GameChannelSdk;
import com.gartavia.callback.JuHeCheckCallBack;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnJuHeGetServerIdCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.server.JuHeServerStub;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server, a fresh JuHeSdk on a plain activity, and records every callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class JuHeSdkTestBase {
    protected Activity activity;
    /**
     * One recorder serves as every callback type, so any SDK call can take it; it keeps only the
     * latest answer per callback name.
     */
    protected final Answers answers = new Answers();

    @Before
    public void setUpJuHe() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The URL is read from juhe_config.xml so the SDK and the server agree on the port. Only
        // the first call in a JVM starts the server, so its users, tokens, orders and RECEIVED
        // list carry over from earlier tests.
        JuHeServerStub.start(JuHeXmlTools.readJuHeXmlMsg(activity, "juhe_config.xml", "JuHe_Server_Url"));
        // The static state below is reset before onCreate so that an earlier test's package,
        // secret, payment flag or outage cannot leak into this one.
        JuHeSdk.sdkJuHe = null;
        JuHeUtils.setJuHePackageIdAndSecret(null, null, null);
        // With paid false, the channel's pay step fails with "unpaid" unless a test sets it to
        // true.
        GameChannelSdk.paid = false;
        // A test that took the server down would otherwise leave every later request answered with
        // HTTP 503.
        JuHeServerStub.down = false;
        JuHeSdk.getInstance().onCreate(activity);
    }

    protected JSONObject initJuHe() throws Exception {
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        // onJuHeInitSuccess records the info object's JSON text, which is parsed back here.
        return new JSONObject(waitFor("onJuHeInitSuccess"));
    }

    protected String loginJuHe() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().doJuHeLogin(answers);
        return waitFor("onJuHeLoginSuccess");
    }

    /** The answer of that callback, once it came. */
    protected String waitFor(final String callback) {
        waitUntil(() -> answers.containsKey(callback));
        return answers.remove(callback);
    }

    /**
     * The condition is checked before any idling, so a condition that already holds returns at
     * once. Otherwise each pass runs 10 ms of the paused main looper's tasks and sleeps 10 ms of
     * real time so the server and background threads can progress, and it fails with "timed out"
     * after about 10 real seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * JuHeServerStub.RECEIVED is never cleared here, so the count includes matching requests from
     * earlier tests in the same JVM.
     */
    protected static int received(String path) {
        int count = 0;
        for (JSONObject request : JuHeServerStub.RECEIVED) {
            count += request.optString("path").equals(path) ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the matching request that arrived last, or null if none arrived.
     */
    protected static JSONObject lastReceived(String path) {
        JSONObject last = null;
        for (JSONObject request : JuHeServerStub.RECEIVED) {
            last = request.optString("path").equals(path) ? request : last;
        }
        return last;
    }

    /** The dialog on show with that message, once it shows. */
    protected static Dialog dialog(final String message) {
        waitUntil(() -> findDialog(message) != null);
        return findDialog(message);
    }

    private static Dialog findDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The text view is null for a shown dialog without that layout. The isShowing check
            // skips listed dialogs that are no longer on screen.
            TextView text = dialog.findViewById(R.id.juhe_dialog_message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Matches on the message prefix only, among the entries logged under that exact tag.
     */
    protected static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Each callback's last answer, its arguments joined with "|". */
    protected static class Answers extends HashMap<String, String> implements OnJuHeInitCallBack, OnJuHeLoginCallBack,
            OnJuHeLogoutCallBack, OnJuHePayCallBack, OnJuHeGetServerIdCallBack, JuHeCheckCallBack, JuHeCommonCb, JuHeWebResult {
        /**
         * Arguments are joined in order with "|" and null ones become "null", so
         * onJuHeGetServerIdSuccess("s101", "7") stores "s101|7" and JuHeCheckResult(true) stores
         * "true". A later call to the same callback overwrites the earlier answer.
         */
        private void answer(String callback, Object... args) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                sb.append(sb.length() > 0 ? "|" : "").append(arg);
            }
            put(callback, sb.toString());
        }

        @Override
        public void onJuHeInitSuccess(JSONObject info) {
            answer("onJuHeInitSuccess", info);
        }

        @Override
        public void onJuHeInitFailed(String code, String msg, String extraMsg) {
            // extraMsg is dropped, so a failure reads as "code|msg", for example "40002|sign
            // error".
            answer("onJuHeInitFailed", code, msg);
        }

        @Override
        public void onJuHeLoginSuccess(JuHeUserInfo userInfo) {
            // Only the user id is kept from the login result.
            answer("onJuHeLoginSuccess", userInfo.getJuHe_userid());
        }

        @Override
        public void onJuHeLoginFailed(String code, String msg, String extraMsg) {
            answer("onJuHeLoginFailed", code, msg);
        }

        @Override
        public void onJuHeLogoutSuccess(String msg) {
            answer("onJuHeLogoutSuccess", msg);
        }

        @Override
        public void onJuHeLogoutFailed(String code) {
            answer("onJuHeLogoutFailed", code);
        }

        @Override
        public void onJuHePaySuccess(String msg) {
            answer("onJuHePaySuccess", msg);
        }

        @Override
        public void onJuHePayFailed(String code, String msg, String extraMsg) {
            answer("onJuHePayFailed", code, msg);
        }

        @Override
        public void onJuHeGetServerIdSuccess(String serverId, String channelId) {
            answer("onJuHeGetServerIdSuccess", serverId, channelId);
        }

        @Override
        public void JuHeCheckResult(boolean show) {
            answer("JuHeCheckResult", show);
        }

        @Override
        public void onJuHeSuccess(String msg) {
            answer("onJuHeSuccess", msg);
        }

        @Override
        public void onJuHeFail(String error) {
            answer("onJuHeFail", error);
        }

        @Override
        public void resultJuHe(String result) {
            answer("resultJuHe", result);
        }
    }
}
