/*
 * Static readers of device facts used when reporting activation: ANDROID_ID, the Wi-Fi MAC, OS
 * release, model and build user.
 */
package com.gartavia.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class JuHeDeviceInfo {
    public static String getJuHeDeviceID(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getJuHeMacAddr(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the MAC from the current Wi-Fi connection info, using the application context's
        // WifiManager.
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getJuHeSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getJuHeDeviceModel() {
        return Build.MODEL;
    }

    public static String getJuHeDeviceUserName() {
        // Build.USER names the user who built the system image, not the person using the device.
        return Build.USER;
    }
}
