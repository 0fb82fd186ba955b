/*
 * Reports whether Wi-Fi is switched on and opens the system Wi-Fi settings screen; the context
 * given to the constructor is used only to get the WifiManager.
 */
package com.zalsavel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WiFiSettingsUtils {

    private Context context;

    public WiFiSettingsUtils(Context context) {
        this.context = context;
    }

    public boolean isSettingsEnabled() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    public void openSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        // Started from the given activity, so the settings screen opens on top of it.
        activity.startActivity(intent);
    }

}
