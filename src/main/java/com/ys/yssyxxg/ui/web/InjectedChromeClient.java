/*
 * Bridges a WebView's chrome events to the app. It loads the JsCallJava preload script once
 * progress passes 25, and answers JavaScript prompt() calls by handing the prompt message to the
 * same JsCallJava and confirming with its result string. Page progress and titles go to the
 * hosting fragment or ChildUI activity. File-chooser and new-window requests go to listeners
 * registered through setters. The mIsInjectedJS flag links the low-progress reset to the single
 * injection that follows it.
 */
package com.ys.yssyxxg.ui.web;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.base.BaseFragment;
import com.ys.yssyxxg.util.TLog;

public class InjectedChromeClient extends WebChromeClient {
    private final String TAG = "InjectedChromeClient";
    private JsCallJava mJsCallJava;
    Context context;
    /**
     * True once the preload script has been loaded for the current load; cleared whenever progress
     * is reported at 25 or below.
     */
    private boolean mIsInjectedJS;

    private OpenFileChooserCallBack mOpenFileChooserCallBack;
    private CreateWindowCallBack mCreateWindowCallBack;
    /**
     * When set, progress goes to this fragment instead of the ChildUI activity.
     */
    private BaseFragment fragmentui;
    /**
     * @param mJsCallBack 用于native交互的对象
     */
    public InjectedChromeClient(JsCallJava mJsCallBack) {
        mJsCallJava = mJsCallBack;
    }

    public JsCallJava getJsCallBack(){
        return this.mJsCallJava;
    }
    /**
     * @param objName  远程注入JS对象映射的名字
     * @param injectedCls 注入的对象JS对象的映射对象 注意：这里只能是类对象
     */
    public InjectedChromeClient(String objName, Class injectedCls, BaseFragment fragmentui) {
        super();
        mJsCallJava = new JsCallJava(objName, injectedCls);
        this.fragmentui = fragmentui;
    }
    public InjectedChromeClient(String objName, Class injectedCls) {
        super();
        mJsCallJava = new JsCallJava(objName, injectedCls);
    }
    public void setFragmentUi(BaseFragment fragmentui) {
        this.fragmentui = fragmentui;
    }
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType);
        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack mCallBack) {
        this.mOpenFileChooserCallBack = mCallBack;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A fragment takes precedence; the activity is used only when no fragment is set and the
        // context is a ChildUI.
        if (fragmentui != null) {
            fragmentui.updateProcess(newProgress);
        } else {
            if (view.getContext() instanceof ChildUI) {
                ((ChildUI) view.getContext()).updateProcess(newProgress);
            }
        }
        // Example: progress 10, 30, 60, 100 resets the flag at 10, injects at 30 and skips 60 and
        // 100, so the script is loaded once per reset.
        if (newProgress <= 25) {
            mIsInjectedJS = false;
        } else if (!mIsInjectedJS) {
            view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
            mIsInjectedJS = true;
            Log.d(TAG, " inject js interface completely on progress " + newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView webview, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // The prompt message carries the call, and the dispatcher's return string becomes the
        // prompt's result in JavaScript; returning true tells the WebView the prompt was handled,
        // so no dialog appears.
        String ret = mJsCallJava.call(webview, message);
        jsPromptResult.confirm(ret);
        return true;
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        TLog.i("TITLE="+title);
        if(view.getContext() instanceof ChildUI){
            // Splits at the last underscore: "a_b_c" gives title "a_b" and right text "c"; a title
            // ending in "_" gives empty right text.
            if(title.contains("_")){
                String titleText = title.substring(0,title.lastIndexOf("_"));
                String rightText = title.substring(title.lastIndexOf("_")+1);
                ((ChildUI)view.getContext()).setTitle(titleText);
                ((ChildUI)view.getContext()).setRightText(rightText);
            }else {
                ((ChildUI)view.getContext()).setTitle(title);
                ((ChildUI)view.getContext()).setRightText("");
            }
        }
    }

    /**
     * The one- and three-argument overloads both funnel into the two-argument version; here
     * acceptType is empty, and in the three-argument form capture is ignored.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        openFileChooser(uploadFile, "");

    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.openFileChooserCallBack(uploadFile, acceptType);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        openFileChooser(uploadFile, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returns true even when no listener is set, so the WebView treats the chooser as handled
        // by the app.
        if (null != mOpenFileChooserCallBack) {
            mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
        }
        return true;
    }
    public interface CreateWindowCallBack {
        void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message);
    }
    public void setCreateWindowCallBack(CreateWindowCallBack mCallBack) {
        this.mCreateWindowCallBack = mCallBack;
    }
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        // Returning true reports that a window is being created; the listener receives the Message
        // and is responsible for completing it.
        if (mCreateWindowCallBack != null) {
            mCreateWindowCallBack.onCreateWindow(view, isDialog, isUserGesture, message);
        }
        return true;
    }

}
