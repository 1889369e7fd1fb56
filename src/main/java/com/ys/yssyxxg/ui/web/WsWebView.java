package com.ys.yssyxxg.ui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

/**
 * The app's WebView: JavaScript on, pages reach JSBrideScope as window.JSBrideScope.
 */
public class WsWebView extends WebView {
    public static final String JS_OBJECT_NAME = "JSBrideScope";

    private final InjectedChromeClient chromeClient;

    public WsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        chromeClient = new InjectedChromeClient(JS_OBJECT_NAME, JSBrideScope.class);
        setWebChromeClient(chromeClient);
        // links open inside the app's own WebView, not in a browser
        setWebViewClient(new WebViewClient());
    }

    public void setOpenFileChooserCallBack(InjectedChromeClient.OpenFileChooserCallBack callBack) {
        chromeClient.setOpenFileChooserCallBack(callBack);
    }

    /**
     * Runs fn(arg) in the page, arg as a quoted string literal.
     */
    public void callFunction(String fn, String arg) {
        loadUrl("javascript:" + fn + "(" + JSON.toJSONString(arg) + ")");
    }
}
