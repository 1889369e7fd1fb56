// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing and sign-in service that is not
// rebuilt here: only what the app calls. See WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
