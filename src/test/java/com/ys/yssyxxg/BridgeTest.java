/*
 * Drives the JavaScript bridge under Robolectric: the page's calls go through TestSupport to the
 * real WsWebView chrome client, and the answers, preload script and callbacks are read back as the
 * JavaScript URLs the web view loaded. Each test opens a fresh page, so stored state starts over.
 * The tests cover argument kinds, overloads, dialogs, delayed callbacks, preferences, the white
 * list and calls that fail with code 500.
 */
package com.ys.yssyxxg;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebChromeClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.web.WsWebView;
import com.ys.yssyxxg.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages' calls through the real WsWebView's chrome client, as the preload script sends them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Any URL works; the page is not fetched.
     */
    static final String PAGE = "https://page.example/index.html";
    WsWebView webView;
    WebChromeClient client;

    @Before
    public void openPage() {
        webView = TestSupport.openPage(PAGE).webView;
        // The client is kept so tests can report load progress directly.
        client = webView.getWebChromeClient();
    }

    JSONObject call(String method, String types, String args) {
        // types and args are JSON arrays of equal length; each type names the JavaScript kind of
        // the matching argument.
        return TestSupport.call(webView, method, types, args);
    }

    JSONObject prompt(String message) {
        // Sends a raw message text, so malformed calls can be sent too.
        return TestSupport.prompt(webView, message);
    }

    String lastScript() {
        // Scripts are posted to the main looper, so it is run until idle before the last loaded
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageCallsJavaAndGetsTheAnswer() {
        // Reporting progress makes the client inject the preload script that defines JSBrideScope.
        client.onProgressChanged(webView, 50);
        String preload = lastScript();
        assertTrue(preload.startsWith("javascript:"));
        // The preload gives each bridge method a JavaScript function that forwards its name and
        // arguments to call.
        assertTrue(preload.contains("o.retBackPassJson=function(){return call('retBackPassJson',arguments);};"));
        assertTrue(preload.endsWith("w.JSBrideScope=o;})(window)"));

        JSONObject answer = call("retBackPassJson", "[\"object\"]", "[{\"a\":1,\"b\":[\"x\"]}]");
        assertEquals(200, answer.getIntValue("code"));
        // An object argument comes back unchanged as the result, nested array included.
        assertEquals(JSON.parseObject("{\"a\":1,\"b\":[\"x\"]}"), answer.getJSONObject("result"));
    }

    @Test
    public void argumentKindsAndResults() {
        // A value beyond int range keeps all its digits through a long parameter.
        assertEquals(12345678901234L, call("passLongType", "[\"number\"]", "[12345678901234]").getLongValue("result"));
        assertEquals("k: v", call("passJson2Java", "[\"object\"]", "[{\"k\":\"v\"}]").getString("result"));
        assertEquals(JSON.parseArray("[{\"boolField\":true,\"intField\":1,\"strField\":\"mine str\"}]"),
                call("retJavaObject", "[]", "[]").getJSONArray("result"));
        assertEquals(Build.VERSION.SDK_INT, call("getOsSdk", "[]", "[]").getIntValue("result"));
        assertEquals(webView.getUrl(), call("getWebUrl", "[]", "[]").getString("result"));

        webView.callFunction("show", "it's \"quoted\"\n");
        // Double quotes and the newline are escaped in the JavaScript string literal; the
        // apostrophe stays as it is.
        assertEquals("javascript:show(\"it's \\\"quoted\\\"\\n\")", lastScript());
    }

    @Test
    public void overloadsResolveByKind() {
        // An int result compares equal to the boxed 5 that fastjson parses.
        assertEquals(5, call("overloadMethod", "[\"number\"]", "[5]").get("result"));
        // The same method name with a string argument reaches a different overload and returns
        // text.
        assertEquals("5", call("overloadMethod", "[\"string\"]", "[\"5\"]").get("result"));
        call("toast", "[\"string\"]", "[\"one\"]");
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        // A second argument picks another toast overload; the toast text is the first argument.
        call("toast", "[\"string\",\"number\"]", "[\"two\",1]");
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        call("alertMsg", "[\"string\"]", "[\"msg\"]");
        assertEquals("msg", ShadowToast.getTextOfLatestToast());

        // Each row holds the declared kind, the JSON argument and the message the dialog must
        // show.
        String[][] alerts = {{"string", "\"text\"", "text"}, {"number", "7", "7"}, {"boolean", "true", "true"}};
        for (String[] alert : alerts) {
            assertEquals(200, call("alert", "[\"" + alert[0] + "\"]", "[" + alert[1] + "]").getIntValue("code"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(alert[2], shadowOf(dialog).getMessage().toString());
            // Dismissing each dialog makes the next getLatestAlertDialog return the new one.
            dialog.dismiss();
        }
        // Passing a time one second ago makes the dialog show an elapsed time of at least 1000
        // milliseconds.
        call("testLossTime", "[\"number\"]", "[" + (System.currentTimeMillis() - 1000) + "]");
        assertTrue(Long.parseLong(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()) >= 1000);
    }

    @Test
    public void callbacksAnswerThroughThePage() {
        call("getDevInfo", "[\"function\"]", "[\"cb0\"]");
        // The device info callback is only delivered once 10 milliseconds of looper time have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("javascript:JSBrideScope.callback(\"cb0\",[\"" + DeviceUtils.getDeviceId() + "\",\"2\"])", lastScript());

        call("delayJsCallBack", "[\"number\",\"string\",\"function\"]", "[2,\"later\",\"cb1\"]");
        // After 1.9 of the 2 seconds the callback has not run; the next 0.1 second delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(lastScript().contains("cb1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:JSBrideScope.callback(\"cb1\",[\"later\"])", lastScript());

        // Storing a value answers 0; the next call reads it back through a callback.
        assertEquals(0, call("setKeyValue", "[\"string\",\"string\"]", "[\"color\",\"red\"]").getIntValue("result"));
        call("getValueByKey", "[\"string\",\"function\"]", "[\"color\",\"cb2\"]");
        assertEquals("javascript:JSBrideScope.callback(\"cb2\",[\"red\"])", lastScript());

        call("getCurUi", "[\"function\"]", "[\"cb3\"]");
        // The callback receives the class name of the screen that holds the web view.
        assertEquals("javascript:JSBrideScope.callback(\"cb3\",[\"" + ChildUI.class.getName() + "\"])", lastScript());

        String url = Net.getHost() + "/shop/item.jsp";
        // Before the list is set, a shop URL on the app's host is not a no-jump URL.
        assertFalse(Net.isNoJumpUrl(url));
        // The argument is a JSON array written as a string; after it a URL containing /shop/
        // counts as no-jump.
        call("setWhiteList", "[\"string\"]", "[\"[\\\"/shop/\\\"]\"]");
        assertTrue(Net.isNoJumpUrl(url));
    }

    @Test
    public void badCallsAnswerAnErrorCode() {
        // In order: an unknown method, a kind with no overload, a number beyond int range that
        // passLongType takes but overloadMethod does not, an argument for a method taking none,
        // bad JSON for wxpay2, and a message that is not JSON.
        String[] messages = {
                "{\"method\":\"noSuchMethod\",\"types\":[],\"args\":[]}",
                "{\"method\":\"overloadMethod\",\"types\":[\"boolean\"],\"args\":[true]}",
                "{\"method\":\"overloadMethod\",\"types\":[\"number\"],\"args\":[12345678901234]}",
                "{\"method\":\"getOsSdk\",\"types\":[\"number\"],\"args\":[1]}",
                "{\"method\":\"wxpay2\",\"types\":[\"string\",\"string\"],\"args\":[\"not json\",\"fn\"]}",
                "not json",
        };
        for (String message : messages) {
            JSONObject answer = prompt(message);
            // The message serves as the assertion text, so a failure shows which call broke.
            assertEquals(message, 500, answer.getIntValue("code"));
            // Each error answer carries a non-empty text in result.
            assertFalse(answer.getString("result").isEmpty());
        }
    }
}
