/*
 * Maps each named folder kind to an Android standard directory and returns that folder's absolute
 * path under the app's external files.
 */
package com.ys.yssyxxg.util;

import android.os.Environment;

import com.ys.yssyxxg.WsApplication;

import java.io.File;

public class FileUtils {

    public enum FolderType {
        /**
         * To add a folder kind, add a constant whose argument is the directory name passed to
         * getExternalFilesDir.
         */
        DOWNLOAD(Environment.DIRECTORY_DOWNLOADS);

        final String dirName;

        FolderType(String dirName) {
            this.dirName = dirName;
        }
    }

    /**
     * The folder's path in the app's external files, created if missing.
     */
    public static String getPath(FolderType type) {
        File dir = WsApplication.getInstance().getExternalFilesDir(type.dirName);
        // A folder that already exists is left alone.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
