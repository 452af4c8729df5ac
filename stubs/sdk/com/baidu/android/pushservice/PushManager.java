/* Plain stand-in for Baidu push, which can't be had here: starting it only writes the api key to the log. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork " + loginType + " " + apiKey);
    }
}
