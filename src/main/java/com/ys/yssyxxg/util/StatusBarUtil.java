/*
 * Sets the status bar's look by delegating to com.leaf.library.StatusBarUtil.
 */
package com.ys.yssyxxg.util;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarUtil {

    /**
     * Dark status-bar icons on a light bar.
     */
    public static void StatusBarLightMode(Activity activity) {
        // The fully qualified name is needed because the library class has the same simple name as
        // this one.
        com.leaf.library.StatusBarUtil.setLightMode(activity);
    }

    public static void transparencyBar(Activity activity) {
        // Colours the status bar transparent so the content behind it shows through.
        com.leaf.library.StatusBarUtil.setColor(activity, Color.TRANSPARENT);
    }
}
