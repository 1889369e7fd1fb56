/*
 * Runs tasks on the main thread, now or after a delay, from any thread.
 */
package com.ys.yssyxxg.util;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void runTaskOnUiThread(Runnable task) {
        UI_HANDLER.post(task);
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        // The delay is measured from the moment of posting; the task runs later on the main
        // thread.
        UI_HANDLER.postDelayed(task, delayMillis);
    }
}
