/*
 * Sets up process-wide state when the app starts: the WeChat API object, kept in the static iwxapi
 * for WXEntryActivity, plus the font cache and share folders on external storage.
 */
package org.zendanex.xuanziti;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.zendanex.xuanziti.util.FileUtil;

public class MyApplication extends Application {

    /** 微信开放平台的AppID */
    private static final String WEIXIN_APP_ID = "wx0123456789abcdef";

    public static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        iwxapi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        iwxapi.registerApp(WEIXIN_APP_ID);
        FileUtil.createFileFolder(Constants.FONTCACHE_FOLDER);
        FileUtil.createFileFolder(Constants.FORWARD_FOLDER);
    }
}
