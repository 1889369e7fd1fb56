package com.ys.yssyxxg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.server.AppServer;

import static org.junit.Assert.assertTrue;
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

    /** What the page's window.JSBrideScope.method(args) gets back from prompt(). */
    public static JSONObject call(WebView webView, String method, String types, String args) {
        return prompt(webView, "{\"method\":\"" + method + "\",\"types\":" + types + ",\"args\":" + args + "}");
    }

    /** The page's prompt() through the WebView's chrome client, then the main looper's posted work. */
    public static JSONObject prompt(WebView webView, String message) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result));
        idle();
        return JSON.parseObject(result.getStringResult());
    }

    /** A page screen on the url, with the device set up as pointAt does. */
    public static ChildUI openPage(String url) {
        pointAt(Net.getHost());
        return Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** The intent that the activity started for result with the request code. */
    public static Intent startedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != requestCode);
        return started.intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
