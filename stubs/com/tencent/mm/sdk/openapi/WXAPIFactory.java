// Stand-in for the WeChat SDK (com.tencent.mm.sdk). WeChat is another app, a billing and sign-in
// service: it is not rebuilt. Sending a request starts the app's own wxapi entry screen
// (WXPayEntryActivity for a payment, WXEntryActivity otherwise), as WeChat would, with the answer
// ANSWER: unpaid / cancelled, unless a test's own call changes it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** The errCode of every answer; only a test sets another. */
    public static int ANSWER = BaseResp.ErrCode.ERR_USER_CANCEL;

    private static final String EXTRA_KIND = "_wxapi_kind";
    private static final String EXTRA_ERR_CODE = "_wxapi_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                String kind = req instanceof PayReq ? "pay" : req instanceof SendAuth.Req ? "auth" : "mini";
                String screen = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                Intent intent = new Intent().setClassName(app, app.getPackageName() + screen);
                intent.putExtra(EXTRA_KIND, kind).putExtra(EXTRA_ERR_CODE, ANSWER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent.getStringExtra(EXTRA_KIND);
                if (kind == null) {
                    return false;
                }
                BaseResp resp = "auth".equals(kind) ? new SendAuth.Resp()
                        : "mini".equals(kind) ? new WXLaunchMiniProgram.Resp() : new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? "" : "用户取消";
                if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    ((SendAuth.Resp) resp).code = Long.toHexString(System.nanoTime());
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
