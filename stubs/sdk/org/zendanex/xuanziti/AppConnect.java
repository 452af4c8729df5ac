/* Plain stand-in for the ad SDK (AppConnect), which can't be had here: no ad is fetched or shown; each call is logged. */
package org.zendanex.xuanziti;

import android.content.Context;
import android.util.Log;

public class AppConnect {

    private static final String TAG = "AppConnect";
    private static AppConnect instance;

    public static AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void initAdInfo() {
        Log.i(TAG, "initAdInfo");
    }

    public void showPopAd(Context context) {
        Log.i(TAG, "showPopAd: no ad");
    }

    public void close() {
        Log.i(TAG, "close");
    }
}
