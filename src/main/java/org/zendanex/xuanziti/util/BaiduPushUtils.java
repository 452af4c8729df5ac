/*
 * Reads a string meta-data value declared on the application element of the manifest.
 */
package org.zendanex.xuanziti.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduPushUtils {

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. A key whose value is not a string
			// also gives null from getString.
			return info.metaData == null ? null : info.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
