package com.ys.yssyxxg.ui.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;

/**
 * A function that the page passed to the bridge; apply calls it in the page.
 */
public class JsCallback {
    private final WeakReference<WebView> webViewRef;
    private final String objName;
    private final String callbackId;

    public JsCallback(WebView webView, String objName, String callbackId) {
        this.webViewRef = new WeakReference<>(webView);
        this.objName = objName;
        this.callbackId = callbackId;
    }

    /**
     * Runs objName.callback(id, [args...]) in the page, which calls the kept function once.
     */
    public void apply(Object... args) throws JsCallbackException {
        WebView webView = webViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the WebView of callback " + callbackId + " is gone");
        }
        webView.loadUrl("javascript:" + objName + ".callback(" + JSON.toJSONString(callbackId) + "," + JSON.toJSONString(args) + ")");
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
