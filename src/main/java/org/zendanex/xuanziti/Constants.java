package org.zendanex.xuanziti;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constants {

    /** 应用在SD卡上的根目录 */
    private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/xuanziti/";

    /** 字体缓存目录 */
    public static final String FONTCACHE_FOLDER = ROOT_FOLDER + "fontcache/";

    /** 分享图片目录 */
    public static final String FORWARD_FOLDER = ROOT_FOLDER + "forward/";

    /** 推荐应用下载路径 */
    public static final String TARGET_PATH = ROOT_FOLDER + "recommend.apk";
}
