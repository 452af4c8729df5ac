/* Stand-in for the WeChat SDK, which stands for the WeChat app and can't run here: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public String transaction;
}
