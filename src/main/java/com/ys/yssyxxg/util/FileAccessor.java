/*
 * Provides helpers for the app's external storage: a check that shared external storage is
 * mounted, and a new .jpg path inside the app's own external Pictures folder.
 */
package com.ys.yssyxxg.util;

import android.os.Environment;

import com.ys.yssyxxg.WsApplication;

import java.io.File;

public class FileAccessor {

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as absent.
     */
    public static boolean isExistExternalStore() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new picture file in the app's external Pictures folder.
     */
    public static File getTackPicFilePath() {
        File dir = WsApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is created when missing; mkdirs on an existing folder does nothing.
        dir.mkdirs();
        // The name is the current time in milliseconds, so two calls within one millisecond return
        // the same path.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
