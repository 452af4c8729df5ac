/*
 * Activity that WeChat starts. It hands its intent to the shared API, which calls back onReq or
 * onResp, and then closes at once. A request for content is passed on to WeixinActivity together
 * with the extras of the incoming intent.
 */
package org.zendanex.xuanziti.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.zendanex.xuanziti.MyApplication;
import org.zendanex.xuanziti.activity.WeixinActivity;

/**
 * 微信调用本应用的入口：微信向本应用请求内容时打开 WeixinActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyApplication.onCreate must already have set iwxapi. The activity shows nothing and
        // finishes right after handling the intent.
        MyApplication.iwxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof GetMessageFromWX.Req) {
            Intent intent = new Intent(this, WeixinActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
