/*
 * Returns the system's ANDROID_ID string for this device, read through the application's content
 * resolver.
 */
package com.ys.yssyxxg.util;

import android.provider.Settings;

import com.ys.yssyxxg.WsApplication;

public class DeviceUtils {

    public static String getDeviceId() {
        return Settings.Secure.getString(WsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
