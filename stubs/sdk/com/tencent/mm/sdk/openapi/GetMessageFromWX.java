/*
 * Stand-in for the WeChat SDK: WeChat asks the app for content with an intent whose extras hold
 * wx_command "getmessage" and the request's wx_transaction.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
    public static class Req extends BaseReq {
        public Req(Bundle bundle) {
            transaction = bundle.getString("wx_transaction");
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;
    }
}
