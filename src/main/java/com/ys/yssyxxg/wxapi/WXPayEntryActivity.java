package com.ys.yssyxxg.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.ui.base.IPayCallback;

/**
 * WeChat answers a payment here; the answer goes to the waiting pay callback.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        IPayCallback callback = WsApplication.getInstance().getPayCallback();
        if (callback != null) {
            callback.result(resp.errCode, resp.errStr);
        }
    }
}
