/* Stand-in for the WeChat SDK, which stands for the WeChat app and can't run here: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
