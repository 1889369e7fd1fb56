package com.ys.yssyxxg;

import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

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
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        assertTrue(webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result));
        idle();
        return JSON.parseObject(result.getStringResult());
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
