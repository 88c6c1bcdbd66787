/*
 * Exercises JuHeSdk init against JuHeServerStub: a normal init with its update prompt, a refused
 * package id, no network, a server that is down, and the three outcomes of the location permission
 * request. Each case starts doJuHeInit with the shared answers and waits for onJuHeInitSuccess or
 * onJuHeInitFailed, whose value reads as code|message. Retries are driven through
 * onRequestPermissionsResult or onActivityResult.
 */
package com.gartavia.juhesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.gartavia.server.JuHeServerStub;
import com.gartavia.view.JuHeUpdateView;
import com.hydata.HyData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class JuHeInitTest extends JuHeSdkTestBase {

    @Test
    public void initAnswersServerIdsPostsActiveDataOnceAndOpensUpdate() throws Exception {
        int activePosts = received("/api/active");
        JSONObject init = initJuHe();
        assertEquals("s101", init.getString("serverid"));
        assertEquals("7", init.getString("channel_id"));
        // Init also copies the channel and game ids into the super properties read here, not only
        // into the answer.
        assertEquals("7", HyData.getSuperProperty().getString("channel_id"));
        assertEquals("1001", HyData.getSuperProperty().getString("game_id"));

        // The update screen is started asynchronously, so the test waits until an intent is queued
        // before taking it. Its extra must carry the server's msg.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuHeUpdateView.class.getName(), update.getComponent().getClassName());
        JuHeUpdateView view = Robolectric.buildActivity(JuHeUpdateView.class, update).setup().get();
        assertEquals("Version 2 brings a new map.", ((TextView) view.findViewById(R.id.juhe_update_msg)).getText().toString());

        // Active data is posted once and an installed flag is saved in the juhe_sdk preferences.
        // Both must hold before the second init.
        waitUntil(() -> received("/api/active") == activePosts + 1 && activity.getSharedPreferences("juhe_sdk", 0).getBoolean("installed", false));
        // With sdkJuHe cleared, a second init must not post active data again, so the count stays
        // one above its starting value.
        JuHeSdk.sdkJuHe = null;
        initJuHe();
        assertEquals(activePosts + 1, received("/api/active"));
    }

    @Test
    public void unknownPackageAnswersInitFailedWithServerCode() {
        // The server refuses package id 9999, and its code and message pass through unchanged as
        // 40001|unknown package.
        JuHeSdk.getInstance().doJuHeSetNewPackageID("9999");
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        assertEquals("40001|unknown package", waitFor("onJuHeInitFailed"));
    }

    @Test
    public void noNetworkShowsDialogWhoseConfirmRetries() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, init shows the juhe_net_msg dialog instead of answering. The
        // saved NetworkInfo is restored before the confirm click, so the retry reaches the server
        // and succeeds.
        shadowOf(cm).setActiveNetworkInfo(null);
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        Dialog dialog = dialog(activity.getString(R.string.juhe_net_msg));

        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.juhe_dialog_positive).performClick();
        waitFor("onJuHeInitSuccess");
    }

    @Test
    public void serverDownAnswersInitFailedAndAPermissionResultRetries() {
        JuHeServerStub.down = true;
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        // A request that gets no reply is answered as -1 with the juhe_network_weak text.
        assertEquals("-1|" + activity.getString(R.string.juhe_network_weak), waitFor("onJuHeInitFailed"));

        JuHeServerStub.down = false;
        // A permission result with code 7 and empty arrays is enough to make the SDK run init
        // again once the server is back.
        JuHeSdk.getInstance().onRequestPermissionsResult(7, new String[0], new int[0]);
        waitFor("onJuHeInitSuccess");
    }

    @Test
    public void permissionRefusedAnswersInitFailedAndAPermissionResultRetries() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // When a rationale should be shown, a denial answers failure with the permission name as
        // the message, instead of opening settings as in the last test.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        JuHeSdk.getInstance().onRequestPermissionsResult(39, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("-1|" + Manifest.permission.ACCESS_FINE_LOCATION, waitFor("onJuHeInitFailed"));

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        JuHeSdk.getInstance().onRequestPermissionsResult(7, new String[0], new int[0]);
        waitFor("onJuHeInitSuccess");
    }

    @Test
    public void missingPermissionIsAskedWith39AndInitGoesOnOnceGranted() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(39, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        JuHeSdk.getInstance().onRequestPermissionsResult(39, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("onJuHeInitSuccess");
    }

    @Test
    public void permissionDeniedForGoodOpensSettingsAndTheReturnChecksAgain() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        JuHeSdk.getInstance().onRequestPermissionsResult(39, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Without the rationale flag, the denial starts an activity for result with code 322 and
        // answers nothing yet. Returning 322 through onActivityResult checks the permission again
        // and completes init.
        assertEquals(322, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(answers.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        JuHeSdk.getInstance().onActivityResult(322, 0, null);
        waitFor("onJuHeInitSuccess");
    }
}
