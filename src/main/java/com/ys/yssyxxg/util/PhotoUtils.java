/*
 * Opens the system picker for images from the album and waits for its answer under a fixed request
 * code.
 */
package com.ys.yssyxxg.util;

import android.app.Activity;
import android.content.Intent;

public class PhotoUtils {
    /** Request code of the album; ChildUI.doPhoto handles it. */
    public static final int REQUEST_ALBUM = 0;

    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
