/*
 * Writes info-level log lines under one fixed tag.
 */
package com.ys.yssyxxg.util;

import android.util.Log;

public class TLog {
    public static final String TAG = "yssyxxg";

    public static void i(String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.i(TAG, String.valueOf(msg));
    }
}
