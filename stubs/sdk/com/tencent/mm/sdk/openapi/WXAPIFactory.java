/*
 * Stand-in for the WeChat SDK, which stands for the WeChat app and can't run here. WeChat counts as
 * installed when the package com.tencent.mm is installed; sendReq and sendResp keep the last message
 * in lastReq and lastResp, where a run can read it; handleIntent turns WeChat's get-message intent
 * (see GetMessageFromWX) into a request for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {

    public static BaseReq lastReq;
    public static BaseResp lastResp;

    /**
     * checkSignature is ignored here, unlike the WeChat SDK, which then verifies the installed
     * WeChat's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                lastResp = resp;
                return isWXAppInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !"getmessage".equals(extras.getString("wx_command"))) {
                    return false;
                }
                handler.onReq(new GetMessageFromWX.Req(extras));
                return true;
            }
        };
    }
}
