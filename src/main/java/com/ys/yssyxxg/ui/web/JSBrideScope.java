/*
 * Static handlers that a page's JavaScript bridge can reach, each taking the calling WebView as
 * its first argument. They act on the host screen: ChildUI or MainUI, chosen by testing the
 * WebView's context. They also start payment, login, scan and photo-upload flows, store key/value
 * strings, and adjust the title bar and status bar. Results go back to the page either through a
 * JsCallback's apply or through WsWebView.callFunction with a function name passed in from
 * JavaScript. Most of this is posted to the UI thread through TaskExecutor. Shared state is the
 * static WebView reference, WsApplication's static upload fields and MainUI's webview field.
 */
package com.ys.yssyxxg.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.pay.PayApiUtils;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.base.BaseFragmentUI;
import com.ys.yssyxxg.ui.base.BaseUI;
import com.ys.yssyxxg.ui.base.ILoginCallback;
import com.ys.yssyxxg.ui.base.IPayCallback;
import com.ys.yssyxxg.ui.widget.ActionSheet;
import com.ys.yssyxxg.util.DeviceUtils;
import com.ys.yssyxxg.util.PhotoUtils;
import com.ys.yssyxxg.util.ShareSdkUtil;
import com.ys.yssyxxg.util.SharedPreferencesUtil;
import com.ys.yssyxxg.util.StatusBarUtil;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.TLog;
import com.ys.yssyxxg.util.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JSBrideScope {

    /**
     * Weakly held so the remembered view does not keep its activity alive after close or
     * closeAndRefresh.
     */
    private static WeakReference<WebView> webView;

    public static void toast(WebView webView, String text){
        Toast.makeText(webView.getContext(),text,Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows a short toast exactly like toast, not a dialog.
     */
    public static void alertMsg(WebView webView, String text){
        Toast.makeText(webView.getContext(),text,Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a ChildUI host is finished; any other host is left open.
     */
    public static void close(WebView webView){
        JSBrideScope.webView = new WeakReference<>(webView);
        if(webView.getContext() instanceof ChildUI){
            ((ChildUI)webView.getContext()).finish();
        }
    }
    /**
     * Sets RESULT_OK with extra "refresh" = 1 before finishing, so an activity that started this
     * one for a result sees that flag in its result Intent.
     */
    public static void closeAndRefresh(WebView webView){
        JSBrideScope.webView = new WeakReference<>(webView);
        if(webView.getContext() instanceof ChildUI){
            ChildUI webUI = ((ChildUI)webView.getContext());
            Intent intent = new Intent();
            intent.putExtra("refresh",1);
            webUI.setResult(Activity.RESULT_OK, intent);
            webUI.finish();
        }
    }
    /**
     * Shows the host class name as a toast, then returns the same fully qualified name through the
     * callback on the UI thread; exceptions from apply are only printed.
     */
    public static void getCurUi(final WebView webView, final JsCallback jsCallback){
        Toast.makeText(webView.getContext(),webView.getContext().getClass().getName(), Toast.LENGTH_SHORT).show();
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    try {
                        jsCallback.apply(webView.getContext().getClass().getName());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses the ChildUI or MainUI singleton from getInstance(), not the context object itself. The
     * pay result code is passed as a string to the JavaScript function named jsCallbackStr, and
     * msg is dropped. Example: result(0, ...) calls that function with "0".
     */
    @JavascriptInterface
    public static void uppay(final WebView webView, final String transactionNo, final String jsCallbackStr){
        if(webView.getContext() instanceof ChildUI) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().uppay(transactionNo , new IPayCallback() {
                        @Override
                        public void result(final int cmd, String msg) {
                            // Reposted to the UI thread before touching the WebView, since WebView
                            // methods must run there whatever thread the pay result arrives on.
                            TaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsCallbackStr != null) {
                                        ((WsWebView)webView).callFunction(jsCallbackStr,String.valueOf(cmd));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Any context that is not a ChildUI, including a non-MainUI host, is routed to the
            // MainUI singleton.
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().uppay(transactionNo , new IPayCallback() {
                        @Override
                        public void result(final int cmd, String msg) {
                            TaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsCallbackStr != null) {
                                        ((WsWebView)webView).callFunction(jsCallbackStr,String.valueOf(cmd));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Takes an already parsed JSONObject and calls sendWxpay directly on the calling thread; only
     * the result delivery is moved to the UI thread.
     */
    @JavascriptInterface
    public static void wxpay(final WebView webView, JSONObject jsonObject, final String jsCallbackStr){
        WsApplication.getInstance().sendWxpay(jsonObject, new IPayCallback() {
            @Override
            public void result(final int cmd, String msg) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsCallbackStr != null) {
                            ((WsWebView)webView).callFunction(jsCallbackStr,String.valueOf(cmd));
                        }
                    }
                });
            }
        });
    }

    /**
     * The raw params string is shown in a toast and passed unparsed to WsApplication; the result
     * code returns as a string, as in uppay.
     */
    @JavascriptInterface
    public static void lauchMiniWxProgram(final WebView webView, String params, final String jsCallbackStr) {
        Toast.makeText(webView.getContext(),"lauchMiniWxProgram内收到:"+params, Toast.LENGTH_SHORT).show();
        WsApplication.getInstance().lauchMiniWxProgram(params, new IPayCallback() {
             @Override
             public void result(final int cmd, String msg) {
                 TaskExecutor.runTaskOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (jsCallbackStr != null) {
                             ((WsWebView)webView).callFunction(jsCallbackStr,String.valueOf(cmd));
                         }
                     }
                 });
             }
         });
    }


    /**
     * Parses the JSON string first, so a malformed string throws here before the toast or payment
     * starts.
     */
    @JavascriptInterface
    public static void wxpay2(final WebView webView, String json, final String jsCallbackStr){
        JSONObject jsonObject = JSONObject.parseObject(json);
        Toast.makeText(webView.getContext(),"wxpay2内收到2:"+jsonObject.toJSONString(), Toast.LENGTH_SHORT).show();
        WsApplication.getInstance().sendWxpay(jsonObject, new IPayCallback() {
            @Override
            public void result(final int cmd, String msg) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsCallbackStr != null) {
                            ((WsWebView)webView).callFunction(jsCallbackStr,String.valueOf(cmd));
                        }
                    }
                });
            }
        });
    }

    /**
     * Preferences are cleared before toLogin(true), so the login flow starts with no stored
     * values.
     */
    public static void logout(WebView webView){
        SharedPreferencesUtil.clearSharedPreferences(webView.getContext());
        WsApplication.getInstance().toLogin(true);
    }

    /**
     * Opens a ChildUI carrying the "url" and "params" extras for the new page.
     */
    public static void startNewPage(WebView webView, String url, String params) {
        Intent intent = new Intent(webView.getContext(), ChildUI.class);
        intent.putExtra("url",url);
        intent.putExtra("params", params);
        webView.getContext().startActivity(intent);
    }
    /**
     * BaseFragmentUI is tested before BaseUI, so a context matching both takes the first branch;
     * any other context shows no dialog.
     */
    private static void showCustomDialog(WebView webView){
        Context context = webView.getContext();
        if(context instanceof BaseFragmentUI){
            BaseFragmentUI baseUI = (BaseFragmentUI) context;
            if(baseUI != null){
                baseUI.showCustomDialog() ;
            }
        }else if(context instanceof BaseUI){
            BaseUI baseUI = (BaseUI) context;
            if(baseUI != null){
                baseUI.showCustomDialog() ;
            }
        }
    }
    /**
     * Mirrors showCustomDialog's type checks so the same kind of host that showed the dialog
     * dismisses it.
     */
    private static void hideCustomDialog(WebView webView){
        Context context = webView.getContext();
        if(context instanceof BaseFragmentUI){
            BaseFragmentUI baseUI = (BaseFragmentUI) context;
            if(baseUI != null){
                baseUI.dismissCustomDialog();
            }
        }else if(context instanceof BaseUI){
            BaseUI baseUI = (BaseUI) context;
            if(baseUI != null){
                baseUI.dismissCustomDialog();
            }
        }
    }

    /**
     * Shows the dialog before starting login; the result hides it on the UI thread whatever cmd
     * is, and cmd is only logged, not sent to the page.
     */
    public static void wxlogin(final WebView webView, String param) {
        showCustomDialog(webView);
        WsApplication.getInstance().toWxLogin(new ILoginCallback() {
            @Override
            public void result(final int cmd, final String code) {
                TLog.i("cmd:"+cmd);
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCustomDialog(webView);
                        DeviceUtils.getDeviceId();
                    }
                });
            }
        });
    }

    /**
     * The WebView must be a WsWebView, since it is cast for ShareSdkUtil.
     */
    @JavascriptInterface
    public static void shareSdk(WebView webView, String title, String content, String linkUrl, String imgUrl, String outLinkUrl) {
        TLog.i("分享!");
        ShareSdkUtil.showShareV2((WsWebView)webView, webView.getContext(),title, content, linkUrl, imgUrl, outLinkUrl);
    }

    /**
     * orderNo, fee, title and notifyurl must be non-blank, or the callback gets "-1" plus a
     * message and payment is skipped; desc is not checked. Payment always runs against the MainUI
     * singleton, whatever the host.
     */
    public static void alipay(WebView webView,final String orderNo, final String fee, final String title, final String desc, final String notifyurl, final JsCallback callfn) {
        if (StringUtils.hasBlank(orderNo, fee, title, notifyurl)) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callfn != null) {
                        try {
                            callfn.apply("-1", "参数为空");
                        } catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return;
        }
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayApiUtils.payByAlipay(MainUI.getInstance(), orderNo, fee, title, desc, notifyurl, new IWebCallback() {
                    @Override
                    public void callback(Object... params) {
                        // Only the first result argument is forwarded, as a string: callback("x",
                        // y) becomes apply("x"); with no arguments the page callback is applied
                        // with none.
                        if (params != null && params.length > 0) {
                            if (callfn != null) {
                                try {
                                    callfn.apply(params[0].toString());
                                } catch (JsCallback.JsCallbackException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (callfn != null) {
                                try {
                                    callfn.apply();
                                } catch (JsCallback.JsCallbackException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * After a 10 ms delay on the UI thread, returns the device id and the constant string "2";
     * jsCallback must be non-null.
     */
    public static void getDevInfo(WebView webView, final JsCallback jsCallback) {
        TaskExecutor.scheduleTaskOnUiThread(10L, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(DeviceUtils.getDeviceId(), "2");
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the received object unchanged, so the page gets back what it sent.
     */
    public static JSONObject retBackPassJson(WebView webView,JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Echoes the long unchanged.
     */
    public static long passLongType(WebView webView, long date) {
        return date;

    }
    /**
     *  返回一个对象列表
     */
    public static List<RetJavaObj> retJavaObject(WebView webView) {
        RetJavaObj ret = new RetJavaObj();
        ret.intField = 1;
        ret.strField = "mine str";
        ret.boolField = true;
        List<RetJavaObj> listRet = new ArrayList<>();
        listRet.add(ret);
        return listRet;
    }


    @JavascriptInterface
    public static void toMain(WebView webView){
        WsApplication.getInstance().toMain();
    }

    /**
     * Returns the URL currently loaded in the calling view.
     */
    @JavascriptInterface
    public static String getWebUrl(WebView webView){
        return webView.getUrl();
    }

    /**
     * type is passed as the Toast duration, so Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1) are
     * the values that map to durations.
     */
    @JavascriptInterface
    public static void toast(WebView webView, String text, int type){
        Toast.makeText(webView.getContext(),text,type).show();
    }

    /**
     * Shows elapsed milliseconds in an alert when startTime is in epoch milliseconds: a start of
     * 1000 with a current time of 1250 shows "250".
     */
    public static void testLossTime(WebView webView, long startTime) {
        long endTime = System.currentTimeMillis();
        alert(webView, String.valueOf(endTime - startTime));
    }
    /**
     * Not cancelable, so only the OK button closes it.
     */
    public static void alert(WebView webView, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle("what app");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    /**
     * The int and boolean overloads convert to text and reuse the string alert.
     */
    public static void alert(WebView webView, int num) {
        alert(webView,String.valueOf(num));
    }
    public static void alert(WebView webView, boolean bool) {
        alert(webView,String.valueOf(bool));
    }
    /**
     *  测试JS的方法重载
     */
    public static int overloadMethod(WebView webView, int num) {
        return num;
    }
    public static String overloadMethod(WebView webView, String data) {
        return data;
    }

    /**
     * Reports the device's API level from Build.VERSION.SDK_INT.
     */
    public static int getOsSdk(WebView webView) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Public fields so the object can be read field by field when returned.
     */
    public static class RetJavaObj {
        public boolean boolField;
        public String strField;
        public int intField;
    }
    /**
     *  测试延迟回调
     */
    public static void delayJsCallBack(WebView webView, int delaySeconds, final String backMsg,final JsCallback jsCallback){
        // 延迟 delaySeconds 秒后通过jsCallback对象回调js中的方法
        TaskExecutor.scheduleTaskOnUiThread(1000 * delaySeconds, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(backMsg);
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Stores the pair through SharedPreferencesUtil and always returns 0.
     */
    @JavascriptInterface
    public static int setKeyValue(WebView webView, String key, String value){
        SharedPreferencesUtil.putString(key, value);
        return 0;
    }

    /**
     * Overwrites the string stored under the fixed key "WHITEURL_LIST_JSON" with the raw data; it
     * is not parsed here.
     */
    @JavascriptInterface
    public static int setWhiteList(WebView webView, String data){
        SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", data);
        return 0;
    }

    /**
     * A missing key yields "" rather than null.
     */
    @JavascriptInterface
    public static void getValueByKey(WebView webView, final String key, final JsCallback jsCallback){
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String value = SharedPreferencesUtil.getString(key,"");
                    jsCallback.apply(value) ;
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes the host activity instead of navigating page history; non-Activity contexts are
     * ignored.
     */
    @JavascriptInterface
    public static void goBack(WebView webView){
        if(webView.getContext() instanceof Activity){
            ((Activity) webView.getContext()).finish();

        }
    }

    /**
     * Steps back in the WebView's own history only when there is an entry to return to; otherwise
     * it does nothing.
     */
    @JavascriptInterface
    public static void back(WebView webView){
        TLog.i("webview goback!:"+webView.canGoBack());
        if(webView.canGoBack()){
            webView.goBack();
        }

    }

    /**
     * Returns "key: value" for whichever key the key set yields first, e.g. {"a":1} gives "a: 1";
     * an empty object returns null.
     */
    @JavascriptInterface
    public static String passJson2Java(WebView webView, JSONObject jsonObj){
        String ret = null;
        Set<String> keys = jsonObj.keySet();
        for(String key:keys){
            ret = key+": "+jsonObj.getString(key);
            break;
        }
        return ret;
    }

    /**
     * The result goes to jsCallback through the ChildUI singleton, or through the MainUI singleton
     * for any other host.
     */
    @JavascriptInterface
    public static void scan(WebView webView, final JsCallback jsCallback) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().scan(jsCallback);
                }
            });
        }else {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().scan(jsCallback);
                }
            });
        }
    }
    /**
     * In the MainUI branch, webview is assigned before scanStr runs, so MainUI holds the calling
     * view when the scan starts.
     */
    @JavascriptInterface
    public static void scanStr(WebView webView, final String jsCallbackFnStr) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().scanStr(jsCallbackFnStr);
                }
            });
        }else {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().webview = webView;
                    MainUI.getInstance().scanStr(jsCallbackFnStr);
                }
            });
        }
    }

    /**
     *  设置顶部颜色
     */
    @JavascriptInterface
    public static void getTitleColor(WebView webView, final String color) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().setTopColor(color);
                }
            });
        }else if(webView.getContext() instanceof MainUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().setTopColor(color);
                }
            });
        }
    }

    /**
     *  设置状态栏的字体颜色
     */
    @JavascriptInterface
    public static void setLightMode(WebView webView) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().setLightMode();
                }
            });
        }else if(webView.getContext() instanceof MainUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().setLightMode();
                }
            });
        }
    }
    /**
     * Same ChildUI path as setLightMode, but the MainUI branch calls StatusBarUtil directly
     * instead of MainUI's own method.
     */
    @JavascriptInterface
    public static void setLightMode2(WebView webView) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().setLightMode();
                }
            });
        }else if(webView.getContext() instanceof MainUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.StatusBarLightMode(MainUI.getInstance());
                }
            });
        }
    }
    /**
     * For MainUI, the bar is made transparent first and then switched to light mode.
     */
    @JavascriptInterface
    public static void setWhiteStatusBar(WebView webView) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().setLightMode();
                }
            });
        }else if(webView.getContext() instanceof MainUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.transparencyBar(MainUI.getInstance());
                    StatusBarUtil.StatusBarLightMode(MainUI.getInstance());
                }
            });
        }
    }

    /**
     *  设置状态栏的字体颜色
     */
    @JavascriptInterface
    public static void setDarkMode(WebView webView) {
        if(webView.getContext() instanceof ChildUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildUI.getInstance().setDarkMode();
                }
            });
        }else if(webView.getContext() instanceof MainUI){
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainUI.getInstance().setDarkMode();
                }
            });
        }
    }

    /**
     * Stores the upload URL, params and callback name in WsApplication statics for the later
     * upload step. The context must be a BaseFragmentUI, or the cast throws.
     */
    @JavascriptInterface
    public static void pickPhoto(WebView webView, String uploadFileUrl , String uploadParams, String uploadCallback){
        WsApplication.uploadFileUrl = uploadFileUrl;
        WsApplication.uploadParams = uploadParams;
        WsApplication.uploadCallback = uploadCallback;
        if (webView.getContext() instanceof MainUI) {
            MainUI.getInstance().webview = webView;
        }
        uploadImg((BaseFragmentUI)webView.getContext());
    }
    /**
     * Offers one extra button; any tap on it opens the photo picker, whatever the index, and
     * dismissing does nothing.
     */
    private static void uploadImg(final BaseFragmentUI activity) {
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                PhotoUtils.selectPhoto(activity);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        }).show();
    }


}
