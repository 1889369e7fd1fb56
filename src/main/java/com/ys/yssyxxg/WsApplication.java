/*
 * Application subclass that keeps process-wide state: a WeChat API handle made in onCreate, the
 * callbacks for the latest login, payment and mini-program request, and a stack of registered
 * activities. Each WeChat request method stores its callback before sending, so a later request of
 * the same kind replaces the earlier one. The getters hand the stored callback to whatever code
 * receives WeChat's reply. The navigation helpers start the main or login screen, and they add
 * NEW_TASK whenever the start comes from the application context.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ys.yssyxxg.pay.wxpay.WxPayEntity;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.LoginV2UI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.base.ILoginCallback;
import com.ys.yssyxxg.ui.base.IPayCallback;
import com.ys.yssyxxg.util.MD5;
import com.ys.yssyxxg.util.TLog;
import com.ys.yssyxxg.util.ToastUtil;

import java.util.List;
import java.util.Stack;

/**
 * application
 */
public class WsApplication extends Application {
    public static String TOKEN;

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static WsApplication instance;
    private ILoginCallback callback;
    private IPayCallback payCallback;

    public static String scanbackCallback;

    private IPayCallback miniWxProgramCallback;

    private IWXAPI wxApi;

    /**
     * Activities are kept in registration order, and finishAll pops from the top, so the most
     * recently registered one closes first.
     */
    Stack<Activity> stackList = new Stack<>();

    public static String uploadFileUrl;
    public static String uploadCallback;
    public static String uploadParams;
    public static String camearPath;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initCrash();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    public void initCrash() {
        CrashHandler.getInstance().init(this);
    }

    public static WsApplication getInstance() {
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public ILoginCallback getLoginCallback() {
        return callback;
    }

    public IPayCallback getPayCallback() {
        return payCallback;
    }

    public IPayCallback getMiniWxProgramCallback() {
        return miniWxProgramCallback;
    }

    /**
     * The callback is stored before sending and overwrites any earlier one, and userName receives
     * userId as given. The toast appears right after sendReq, whether or not WeChat actually
     * opened.
     */
    public void lauchMiniWxProgram(String userId, IPayCallback miniWxProgramCallback) {
        this.miniWxProgramCallback = miniWxProgramCallback;



        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userId;
        // 打開小程序
        wxApi.sendReq(req);
        ToastUtil.show("打开小程序完成");
    }


    public void sendWxpay(JSONObject jsonObject, IPayCallback callback) {
        this.payCallback = callback;
        // The server's JSON supplies prepayId, nonceStr, timeStamp and sign. The app id, the
        // partner id and the fixed "Sign=WXPay" package come from constants here, and no signature
        // is computed locally.
        WxPayEntity bean = JSON.toJavaObject(jsonObject, WxPayEntity.class);

        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        request.prepayId= bean.prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = bean.nonceStr;
        request.timeStamp = bean.timeStamp;

        TLog.i("编译参数：" + JSON.toJSONString(bean));

        request.sign = bean.sign;
        wxApi.sendReq(request);
    }


    class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Joins params in list order as key=value& pairs, appends key=partnerKey, and returns the
     * upper-cased result of MD5.getMessageDigest. Callers must pass params already in the order
     * the signature expects. Example: (a,1),(b,2) with key K hashes "a=1&b=2&key=K".
     */
    private String genAppSign(List<KeyValue> params, String partnerKey) {
        StringBuilder sb = new StringBuilder();

        for (KeyValue param : params) {
            sb.append(param.key);
            sb.append('=');
            sb.append(param.value);
            sb.append('&');
        }
        sb.append("key=");
        sb.append(partnerKey);

        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
    }


    public void toMain() {
        Intent it = new Intent(this, MainUI.class);
        // Started from the application context, which has no task of its own, so NEW_TASK is
        // required.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    /**
     * The callback is kept until the next login request replaces it. The state is a fixed string
     * that WeChat echoes back with the auth reply.
     */
    public void toWxLogin(ILoginCallback callback) {
        this.callback = callback;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }


    public void registerActivity(Activity activity) {
        // Registering the same activity twice adds it twice, and finishActivity then removes only
        // the first occurrence.
        stackList.add(activity);
    }

    public void finishActivity(Activity activity) {
        stackList.remove(activity);
    }

    public void finishAll() {
        // Drains the stack completely. Activities that are already finishing are popped without a
        // second finish call.
        while (!stackList.isEmpty()) {
            Activity activity = stackList.pop();
            if (!activity.isFinishing()) activity.finish();
        }
    }

    /**
     * 到登录页面
     */
    public void toLogin(boolean isAdRegister) {


        // Login is launched through MainUI's own instance with CLEAR_TOP, and then the child and
        // main screens are closed; without a main screen, the application launches it.
        if (MainUI.getInstance() != null && !MainUI.getInstance().isFinishing()) {
            Intent intent = new Intent(getApplicationContext(), LoginV2UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainUI.getInstance().startActivity(intent);
            if (ChildUI.getInstance() != null)
                ChildUI.getInstance().finish();
            if (MainUI.getInstance() != null)
                MainUI.getInstance().finish();
            MainUI.getInstance().finish();
        } else {
            // The application context has no task, so NEW_TASK joins CLEAR_TOP here, and any open
            // child screen is closed afterwards.
            Intent intent = new Intent(getApplicationContext(), LoginV2UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (ChildUI.getInstance() != null)
                ChildUI.getInstance().finish();
        }

    }
}
