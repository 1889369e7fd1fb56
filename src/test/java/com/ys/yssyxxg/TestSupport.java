package com.ys.yssyxxg;

import android.os.Looper;
import android.provider.Settings;

import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work, and points the app at a server. */
public class TestSupport {

    public static void pointAt(AppServer server) {
        pointAt(server.getUrl());
    }

    /** Also gives the host device its id, as every device has one. */
    public static void pointAt(String host) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c0a1b9d3e4f60");
        SharedPreferencesUtil.putString("RESOURCE_APP_MAP", "{\".*\":\"" + host + "\"}");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
