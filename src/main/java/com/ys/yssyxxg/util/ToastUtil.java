/*
 * Shows a short toast from anywhere, using the application context.
 */
package com.ys.yssyxxg.util;

import android.widget.Toast;

import com.ys.yssyxxg.WsApplication;

public class ToastUtil {

    public static void show(String msg) {
        // The application context lets callers without an Activity show toasts.
        Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
