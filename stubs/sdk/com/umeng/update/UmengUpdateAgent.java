/*
 * Stand-in for the Umeng update service, which can't be had here. The newest version is held in the
 * SharedPreferences file "umeng_update" that a run or test writes (version_code, version_name,
 * update_log); it is compared with the installed versionCode. Answers: 0 newer (shown in a dialog when
 * no listener is set), 1 none newer, 2 updates only on wifi and wifi is off.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;

    public static void setDefault() {
        updateOnlyWifi = true;
        updateListener = null;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(Context context) {
        int status;
        UpdateResponse response = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (updateOnlyWifi && (wifi == null || !wifi.isConnected())) {
            status = 2;
        } else {
            SharedPreferences newest = context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
            if (newest.getInt("version_code", 0) > installedVersionCode(context)) {
                status = 0;
                response = new UpdateResponse(newest.getString("version_name", ""), newest.getString("update_log", ""));
            } else {
                status = 1;
            }
        }
        if (updateListener != null) {
            updateListener.onUpdateReturned(status, response);
        } else if (status == 0) {
            showUpdateDialog(context, response);
        }
    }

    /**
     * Both buttons have null listeners, so either one only closes the dialog and nothing is
     * downloaded, unlike the Umeng SDK, whose update button starts downloading the new version.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
                .setPositiveButton("立即更新", null).setNegativeButton("以后再说", null).show();
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
