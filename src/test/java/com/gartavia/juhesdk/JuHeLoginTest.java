/*
 * Covers login paths after init: channel login, a blocked account, a logout raised from the
 * channel SDK, inside login from a saved account, choosing a server, logout and the age tips icon.
 * The Android id put in secure settings becomes the channel uid the server answers for. Failures
 * arrive as code|message and are often also shown in a dialog or toast.
 */
package com.gartavia.juhesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.gamechannel.sdk.GameChannelSdk;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JuHeLoginTest extends JuHeSdkTestBase {

    @Test
    public void loginAnswersServerUserTracksItAndShowsNotice() throws Exception {
        // With ANDROID_ID set to dev42 the login post carries uid ch_dev42, and the server answers
        // a six-digit user id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        initJuHe();
        JuHeSdk.getInstance().doJuHeLogin(answers);
        String userId = waitFor("onJuHeLoginSuccess");
        assertTrue(userId.matches("\\d{6}"));
        assertEquals("ch_dev42", lastReceived("/api/login").getString("uid"));
        assertTrue(logged("HyData", "sdk_login {") && logged("HyData", "show_login_form"));
        // The login is also tracked with event token lg7x2k, and the server's notice text appears
        // in a dialog.
        assertTrue(logged("Adjust", "trackEvent lg7x2k"));
        dialog("Server maintenance on Friday from 02:00 to 04:00.");
    }

    @Test
    public void blockedChannelAccountGetsWarning() throws Exception {
        // The server refuses device id blocked01 with -20001, and the same message is shown in a
        // dialog.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked01");
        initJuHe();
        JuHeSdk.getInstance().doJuHeLogin(answers);
        assertEquals("-20001|this account is blocked", waitFor("onJuHeLoginFailed"));
        dialog("this account is blocked");
    }

    @Test
    public void channelLogoutLogsOutOnServerAndShowsAgeTips() throws Exception {
        loginJuHe();
        GameChannelSdk.getInstance().playerLogout();
        assertEquals("logout success", waitFor("onJuHeLogoutSuccess"));
        // A logout from the channel side shows the age tips view, and afterwards inside login
        // fails with -20003.
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.juhe_age_tips) != null);
        JuHeSdk.getInstance().doJuHeInsideLogin(answers);
        assertEquals("-20003", waitFor("onJuHeLoginFailed").split("\\|")[0]);
    }

    @Test
    public void insideLoginUsesTheSavedAccount() throws Exception {
        String userId = loginJuHe();
        // After sdkJuHe is cleared and init runs again, inside login still answers the first user
        // id without a new channel login.
        JuHeSdk.sdkJuHe = null;
        initJuHe();
        JuHeSdk.getInstance().doJuHeInsideLogin(answers);
        assertEquals(userId, waitFor("onJuHeLoginSuccess"));
    }

    @Test
    public void insideLoginWithoutSavedAccountFailsWithServerCode() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().doJuHeInsideLogin(answers);
        assertEquals("-20003|login expired, please log in again", waitFor("onJuHeLoginFailed"));
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseServerNeedsTheChannelAccount() throws Exception {
        initJuHe();
        // Logging out first leaves no channel account, so choosing a server fails with -1|not
        // logged in until a new login succeeds.
        JuHeSdk.getInstance().doJuHeLogout(answers);
        JuHeSdk.getInstance().doJuHeChooseServer("s101", answers);
        assertEquals("-1|not logged in", waitFor("onJuHeLoginFailed"));

        JuHeSdk.getInstance().doJuHeLogin(answers);
        String userId = waitFor("onJuHeLoginSuccess");
        JuHeSdk.getInstance().doJuHeChooseServer("s101", answers);
        assertEquals(userId, waitFor("onJuHeLoginSuccess"));
    }

    @Test
    public void logoutMakesTheServerForgetTheToken() throws Exception {
        loginJuHe();
        String token = JuHeUserInfo.getInstance().getJuHe_token();
        JuHeSdk.getInstance().doJuHeLogout(answers);
        assertEquals("0", waitFor("onJuHeLogoutSuccess"));
        // The token sent to /api/logout must be the one from login, and the server then refuses
        // inside login.
        assertEquals(token, lastReceived("/api/logout").getString("token"));
        JuHeSdk.getInstance().doJuHeInsideLogin(answers);
        assertEquals("-20003", waitFor("onJuHeLoginFailed").split("\\|")[0]);
    }

    @Test
    public void ageTipsIconShowsServerAgeAndHides() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().showJuHeAgeFitView();
        TextView icon = activity.getWindow().getDecorView().findViewById(R.id.juhe_age_tips);
        // The icon shows the server's age value, a tap opens the age notice, and hiding removes
        // the view from the window.
        assertEquals("16+", icon.getText().toString());
        icon.performClick();
        dialog("This game suits players aged 16 and over.");

        JuHeSdk.getInstance().hideJuHeAgeFitView();
        View gone = activity.getWindow().getDecorView().findViewById(R.id.juhe_age_tips);
        assertNull(gone);
    }
}
