/*
 * Receives WeChat's answers to a login request or a mini program launch and passes each to the
 * callback the application holds for it. The activity has no screen of its own: it hands its
 * intent to the application's WeChat API, which calls onResp, then closes. The payment subclass
 * replaces onResp, so payment answers take a different route.
 */
package com.ys.yssyxxg.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.ui.base.ILoginCallback;
import com.ys.yssyxxg.ui.base.IPayCallback;

/**
 * WeChat answers a login or a mini program here; the answer goes to the waiting callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent carries WeChat's answer; handleIntent decodes it and calls this
        // object's handler methods.
        WsApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
        // Finishing at once closes this screen without showing it and returns to the screen that
        // started the request.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login and mini program answers are handled; any other answer type is ignored.
        if (resp instanceof SendAuth.Resp) {
            ILoginCallback callback = WsApplication.getInstance().getLoginCallback();
            // With no waiting callback the answer is dropped.
            if (callback != null) {
                // A login answer passes its error code and the authorisation code WeChat returned.
                callback.result(resp.errCode, ((SendAuth.Resp) resp).code);
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            IPayCallback callback = WsApplication.getInstance().getMiniWxProgramCallback();
            if (callback != null) {
                // A mini program answer passes its error code and the extra message the mini
                // program sent back.
                callback.result(resp.errCode, ((WXLaunchMiniProgram.Resp) resp).extMsg);
            }
        }
    }
}
