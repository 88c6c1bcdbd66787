package com.gartavia.models;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartavia.callback.JuHeCommonCb;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the SDK's runtime permissions with request code 39. A denial for good opens the app's
 * settings for result 322, and the return checks again.
 */
public class JuHePrivacyModel {
    /**
     * The only permission checked and requested is fine location.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static JuHePrivacyModel privacyModel;
    private Activity activity;
    private JuHeCommonCb permissionCb;

    public static JuHePrivacyModel getInstance() {
        if (privacyModel == null) {
            privacyModel = new JuHePrivacyModel();
        }
        return privacyModel;
    }

    /** True when every permission is granted; else asks for the missing ones and answers cb later. */
    public boolean checkJuHePermission(Activity act, JuHeCommonCb cb) {
        // The activity and callback are kept for the later results, so this must run before
        // onRequestPermissionsResult or onActivityResult.
        activity = act;
        permissionCb = cb;
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // Collects only the permissions not yet granted.
            if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Asks with request code 39; the host activity must forward the answer to
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(act, missing.toArray(new String[0]), 39);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first denied entry decides the outcome and the method returns right after it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // When the system would still show a rationale, the player can be asked again, so
                // cb gets onJuHeFail with that permission name.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permissionCb.onJuHeFail(permissions[i]);
                } else {
                    // Otherwise the app's settings screen opens with request code 322, so the
                    // player can grant the permission there.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, 322);
                }
                return;
            }
        }
        // Reached when nothing was denied, including when grantResults is empty.
        permissionCb.onJuHeSuccess("granted");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; the permissions are re-checked, and if any are still
        // missing a new request goes out and its answer arrives through
        // onRequestPermissionsResult.
        if (checkJuHePermission(activity, permissionCb)) {
            permissionCb.onJuHeSuccess("granted");
        }
    }
}
