// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the mini-program request and its answer.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
    }

    public static class Resp extends BaseResp {
        public String extMsg;
    }
}
