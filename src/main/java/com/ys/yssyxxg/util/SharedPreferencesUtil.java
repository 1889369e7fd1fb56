/*
 * Reads and writes string preferences in a single private preferences file that all callers share.
 */
package com.ys.yssyxxg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ys.yssyxxg.WsApplication;

/**
 * The application's one preferences file.
 */
public class SharedPreferencesUtil {
    /**
     * Every read, write and clear uses this file, so keys from different screens share one
     * namespace.
     */
    public static final String NAME = "yssyxxg";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // The application instance serves as context, so this works without any Activity.
        return preferences(WsApplication.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes to disk synchronously, so the value is stored before this returns and the
        // calling thread waits for it.
        preferences(WsApplication.getInstance()).edit().putString(key, value).commit();
    }

    public static void clearSharedPreferences(Context context) {
        // Removes every key in the file, not just those one caller wrote.
        preferences(context).edit().clear().commit();
    }
}
