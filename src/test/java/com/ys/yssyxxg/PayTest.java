/*
 * Drives the page's JavaScript bridge for UnionPay, WeChat pay, a mini-program launch, WeChat
 * login and Alipay, then checks which javascript: url the WebView loaded last. Each test starts
 * from a fresh ChildUI on the first tab's url. The static fields UPPayAssistEx.ANSWER and
 * WXAPIFactory.ANSWER are shared across tests: a test sets them to choose the outcome it then
 * asserts, and unpaid restores the defaults after every test. For UnionPay and WeChat the callback
 * shows up only after the test builds the screen the app started and, for UnionPay, replays that
 * screen's result into the caller.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each payment as the page asks for it, down to the page's function receiving the answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    Application app;
    /**
     * Rebuilt before each test; TestSupport.openPage also points the app's resource map at
     * Net.getHost before building it.
     */
    ChildUI page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        page = TestSupport.openPage(Net.getTab1Url());
    }

    @After
    public void unpaid() {
        // Without this reset, the success and 0 answers set inside a test would carry over into
        // later tests; -2 is BaseResp.ErrCode.ERR_USER_CANCEL.
        UPPayAssistEx.ANSWER = "cancel";
        WXAPIFactory.ANSWER = -2;
    }

    static String lastScript(WebView webView) {
        // The bridge answers by loading javascript: urls, so the last loaded url is the last
        // callback the page received.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs the UnionPay screen that the activity started and hands its answer back. */
    static void answerUnionPay(Activity activity) {
        // Skips earlier for-result starts until it reaches the one carrying UnionPay's request
        // code.
        Intent started = TestSupport.startedForResult(activity, UPPayAssistEx.REQUEST_CODE);
        assertEquals("tn001", started.getStringExtra("tn"));
        // Builds the started PayActivity with the same intent, so the tn extra checked above
        // reaches it.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        // Replays PayActivity's result code and intent into the caller's onActivityResult, as the
        // system would when that screen closes.
        shadowOf(activity).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Lets work that the app posts from onActivityResult run before the caller reads
        // lastScript.
        TestSupport.idle();
    }

    /** Runs the app's wxapi entry screen that the WeChat stand-in started. */
    void answerWeChat(String screen) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ys.yssyxxg.wxapi." + screen, started.getComponent().getClassName());
        // Loads the entry activity class by the name in the intent and runs it through setup with
        // that intent.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        TestSupport.idle();
    }

    @Test
    public void unionPay() {
        // Types and args are JSON arrays; the second arg names the page function that should
        // receive the result.
        TestSupport.call(page.webView, "uppay", "[\"string\",\"string\"]", "[\"tn001\",\"payDone\"]");
        answerUnionPay(page);
        // ANSWER is still at its default here, so the page receives "-1".
        assertEquals("javascript:payDone(\"-1\")", lastScript(page.webView));
        TestSupport.call(page.webView, "scanStr", "[\"string\"]", "[\"onScan\"]");
        // A scan after the payment must still reach its own callback, so the payment result did
        // not take over the page's result handling.
        MediaTest.scanAnswers(page, 1004, "X");
        assertEquals("javascript:onScan(\"X\")", lastScript(page.webView));

        // The same flow on MainUI's home tab, now with a success answer, which the page receives
        // as "1".
        UPPayAssistEx.ANSWER = "success";
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        WebView tab = ScreensTest.fragment(main, HomeFragment.class).getWebView();
        TestSupport.call(tab, "uppay", "[\"string\",\"string\"]", "[\"tn001\",\"payDone\"]");
        answerUnionPay(main);
        assertEquals("javascript:payDone(\"1\")", lastScript(tab));
        TestSupport.call(tab, "scanStr", "[\"string\"]", "[\"onScan\"]");
        MediaTest.scanAnswers(main, 1004, "X");
        assertEquals("javascript:onScan(\"X\")", lastScript(tab));
    }

    @Test
    public void weChatPayMiniProgramAndLogin() throws Exception {
        String order = "{\"prepayId\":\"wx1\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}";
        // wxpay takes the order as a JSON object, declared with type "object".
        TestSupport.call(page.webView, "wxpay", "[\"object\",\"string\"]", "[" + order + ",\"wxDone\"]");
        answerWeChat("WXPayEntryActivity");
        // -2 is the default ERR_USER_CANCEL that unpaid restores.
        assertEquals("javascript:wxDone(\"-2\")", lastScript(page.webView));

        // 0 is BaseResp.ErrCode.ERR_OK.
        WXAPIFactory.ANSWER = 0;
        // wxpay2 takes the same order as a string: JSON.toJSONString quotes and escapes the object
        // text into a single JSON string argument.
        TestSupport.call(page.webView, "wxpay2", "[\"string\",\"string\"]", "[" + com.alibaba.fastjson.JSON.toJSONString(order) + ",\"wxDone2\"]");
        answerWeChat("WXPayEntryActivity");
        assertEquals("javascript:wxDone2(\"0\")", lastScript(page.webView));

        TestSupport.call(page.webView, "lauchMiniWxProgram", "[\"string\",\"string\"]", "[\"gh_mini\",\"miniDone\"]");
        answerWeChat("WXEntryActivity");
        assertEquals("javascript:miniDone(\"0\")", lastScript(page.webView));

        // Called with an empty callback name; the check is on the loading dialog instead of a
        // script.
        TestSupport.call(page.webView, "wxlogin", "[\"string\"]", "[\"\"]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        answerWeChat("WXEntryActivity");
        // Handing the answer to WXEntryActivity must close the loading dialog shown by wxlogin.
        assertFalse(loading.isShowing());
    }

    @Test
    public void alipay() throws Exception {
        // The last of the six args has type "function", so the answer goes to
        // JSBrideScope.callback with that id instead of to a named page function.
        TestSupport.call(page.webView, "alipay", "[\"string\",\"string\",\"string\",\"string\",\"string\",\"function\"]",
                "[\"NO1\",\"0.01\",\"书\",\"\",\"https://notify.example/ali\",\"cb0\"]");
        // The answer is not there after a single idle, so waitFor keeps idling the main looper
        // until a cb0 script loads, and fails after 10 s.
        TestSupport.waitFor(() -> lastScript(page.webView).contains("cb0"));
        // "6001" is the resultStatus that PayTask.payV2 returns.
        assertEquals("javascript:JSBrideScope.callback(\"cb0\",[\"6001\"])", lastScript(page.webView));

        // An amount of one blank makes the call fail.
        TestSupport.call(page.webView, "alipay", "[\"string\",\"string\",\"string\",\"string\",\"string\",\"function\"]",
                "[\"NO1\",\" \",\"书\",\"\",\"https://notify.example/ali\",\"cb1\"]");
        // This failure is checked without waitFor, so the answer "-1" with its message has already
        // loaded when the call returns.
        assertEquals("javascript:JSBrideScope.callback(\"cb1\",[\"-1\",\"参数为空\"])", lastScript(page.webView));
    }
}
