/*
 * Runs the launch screen: it shows splash artwork for two seconds, then either goes straight to
 * MainActivity or, on first launch, reveals a guide pager. The isfirst flag in the local
 * preferences decides which, and it is written only when the user taps the bottom bar on the
 * guide's page at position 3. While the user pages, initUmData loads a recommended app and derives
 * an APK path. If that app is marked to show and downloading is enabled, the final tap starts a
 * download. A notification reports its progress, and on completion the package installer opens.
 */
package org.zendanex.xuanziti.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.text.NumberFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.zendanex.xuanziti.AppConnect;
import org.zendanex.xuanziti.Constants;
import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.adapter.GuideFragmentAdapter;
import org.zendanex.xuanziti.model.SplashRecommendApp;
import org.zendanex.xuanziti.util.JsonUtil;
import org.zendanex.xuanziti.util.PixelUtil;
import org.zendanex.xuanziti.util.UmengUtil;

public class SplashActivity extends FragmentActivity {

    /**
     * Delay in milliseconds before the Runnable posted in onCreate chooses between MainActivity
     * and the guide.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000; // 延迟2秒
    /**
     * Preference key; false, the default, means the guide has not been completed, so the guide
     * pager is shown.
     */
    private final String ISFIRST = "isfirst";

    private RelativeLayout splash_layout;
    private RelativeLayout splash_buttom_layout;
    private ImageView icon_imageview;
    private ImageView start_imageview;
    private ImageView bottom_image;

    private IconPageIndicator guide_icon_indicator;
    private ViewPager guide_viewpager;
    private GuideFragmentAdapter guideFragmentAdapter;

    private SharedPreferences preferences;

    private int screenWidth;
    private int screenHeight;
    private FinalHttp finalHttp;
    private Bitmap notificationIcon;
    private SplashRecommendApp app;

    /**
     * Together with app.isShow(), gates whether the last-page tap starts the download; setDownload
     * can switch it off.
     */
    private boolean isDownload = true;
    /**
     * Download destination and the file the install intent opens; initUmData replaces it once a
     * recommended app is known.
     */
    private String targetPath = Constants.TARGET_PATH;
    /**
     * The field initialiser runs during construction, so this holds the activity itself.
     */
    private Context context = this;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.updateOnlineConfig(context);
        preferences = getSharedPreferences("local", MODE_PRIVATE);
        // 获得屏幕宽高
        screenWidth = PixelUtil.getScreenWidth(this);
        screenHeight = PixelUtil.getScreenHeight(this);

        AppConnect.getInstance(this);
        // initView must precede initData, which wires the adapter and indicator to the pager that
        // initView found; initSplash sizes the two splash images from the screen size read above.
        initView();
        initData();
        initSplash();
        // Main-thread handler; the Runnable runs once after SPLASH_DISPLAY_LENGTH.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断是否是第一次使用
                if (preferences.getBoolean(ISFIRST, false)) {
                    // Skips the launch if the activity is already finishing, for example when the
                    // user left during the two-second delay.
                    if (!isFinishing()) {
                        startActivity();
                    }
                } else {
                    // 第一次打开app时显示引导页面
                    icon_imageview.setVisibility(View.GONE);
                    bottom_image.setVisibility(View.GONE);
                    splash_layout
                            .setBackgroundResource(R.drawable.main_repeat_bg);
                    guide_viewpager.setVisibility(View.VISIBLE);
                    splash_buttom_layout.setVisibility(View.VISIBLE);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化加载帮助页面的控件
     * 
     */
    private void initView() {
        splash_layout = (RelativeLayout) findViewById(R.id.splash_layout);
        guide_viewpager = (ViewPager) findViewById(R.id.help_viewpager);
        guide_icon_indicator = (IconPageIndicator) findViewById(R.id.guide_icon_indicator);
        splash_buttom_layout = (RelativeLayout) findViewById(R.id.splash_buttom_layout);
        start_imageview = (ImageView) findViewById(R.id.start_imageview);
    }

    /**
     * 初始化首屏
     * 
     */
    private void initSplash() {
        icon_imageview = (ImageView) findViewById(R.id.splash1_imageview);
        // The icon is 62/72 of the screen width with a 62:40 aspect, so a 720 px wide screen gives
        // 620 × 400. Its top margin is 16% of the height, which is 204 px on a 1280 px screen
        // after the cast truncates 204.8.
        int icon_width = screenWidth * 62 / 72;
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                icon_width, icon_width * 40 / 62);
        iconLayoutParams.topMargin = (int) (screenHeight * 0.16);
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon_imageview.setLayoutParams(iconLayoutParams);

        bottom_image = (ImageView) findViewById(R.id.splash2_imageview);
        // The bottom image spans the full width at half that height, for example 720 × 360, pinned
        // to the parent's bottom.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth / 2);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_image.setLayoutParams(imageParams);

    }

    /** 初始化加载引导页面数据 */
    private void initData() {
        finalHttp = new FinalHttp();
        guideFragmentAdapter = new GuideFragmentAdapter(
                getSupportFragmentManager());
        guide_viewpager.setAdapter(guideFragmentAdapter);
        guide_icon_indicator.setViewPager(guide_viewpager);
        guide_icon_indicator.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Called on every page change. The call that finds app null only loads it, and a later
            // call computes the APK path, so targetPath changes only after at least two page
            // changes.
            initUmData();
            // 当分页位于尾页时将START_IMAGE设置为可见
            if (position == 3) {
                splash_buttom_layout
                        .setBackgroundResource(R.drawable.start_selector);
                guide_icon_indicator.setVisibility(View.GONE);
                start_imageview.setVisibility(View.VISIBLE);
                splash_buttom_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The download starts only when downloading is enabled and a recommended
                        // app exists and is marked to show.
                        if (isDownload && app != null && app.isShow()) {
                            createNotification();
                        }

                        startActivity();
                        // Persisting isfirst makes the next launch skip the guide; commit writes
                        // synchronously.
                        preferences.edit().putBoolean(ISFIRST, true).commit();
                    }
                });
            } else {
                start_imageview.setVisibility(View.GONE);
                splash_buttom_layout
                        .setBackgroundResource(R.drawable.splash_remind_image);
                guide_icon_indicator.setVisibility(View.VISIBLE);
                // Clearing the listener means taps on the bottom bar do nothing on any page except
                // position 3.
                splash_buttom_layout.setOnClickListener(null);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void initUmData() {
        // 设置应用信息
        if (app != null) {
            // The path is the external storage root plus the app name and .apk, so an app named
            // Foo gives root/Foo.apk.
            targetPath = new StringBuffer(Environment
                    .getExternalStorageDirectory().getAbsolutePath())
                    .append("/").append(app.getAppName()).append(".apk")
                    .toString();
        } else {
            // If this still leaves app null, the next page change calls it again.
            app = JsonUtil.getRecommendApp(context);
        }

    }

    /**
     * Overloads the framework startActivity. It opens MainActivity and finishes this activity, so
     * back does not return to the splash.
     */
    private void startActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Bitmap shown in the notification's icon view; it stays null unless set before
     * createNotification.
     */
    public void setNotificationIcon(Bitmap notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public SplashRecommendApp getApp() {
        return app;
    }

    public void setApp(SplashRecommendApp app) {
        this.app = app;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    @SuppressWarnings("deprecation")
    public void createNotification() {
        // Requires app to be non-null, which the last-page click listener checks before calling.
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification n = new Notification(R.drawable.download_icon, "开始下载"
                + app.getAppName(), System.currentTimeMillis());
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.icon = R.drawable.download_icon;

        Intent i = new Intent(context, MainActivity.class);

        // R.string.app_name serves as both the request code and the notification id, so every
        // notify and the cancel address the same slot. FLAG_UPDATE_CURRENT refreshes an existing
        // matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.notification_view);
        rv.setImageViewBitmap(R.id.iv_icon, notificationIcon);
        rv.setTextViewText(R.id.tv_title, app.getAppName());

        n.contentIntent = contentIntent;
        n.contentView = rv;
        // Posted once here. Later updates change this same Notification and re-notify under the
        // same id, which replaces it.
        nm.notify(R.string.app_name, n);

        // Created on the calling thread, which is the UI thread when reached from the click
        // listener. The download callbacks send code 1 for start, 2 for progress with a percent
        // string in obj, 3 for done and 4 for failure.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    n.contentView.setTextViewText(R.id.tv_message, "开始下载");
                    nm.notify(R.string.app_name, n);
                    break;
                case 2:
                    n.contentView.setTextViewText(R.id.tv_message,
                            "已下载" + msg.obj.toString());
                    nm.notify(R.string.app_name, n);
                    break;
                case 3:
                    n.contentView.setTextViewText(R.id.tv_message, "下载完成");
                    nm.notify(R.string.app_name, n);
                    // On completion the updated notification is shown and then removed at once,
                    // and the installer is opened for targetPath.
                    nm.cancel(R.string.app_name);
                    startActivity(getApkFileIntent(targetPath));
                    break;
                case 4:
                    n.contentView.setTextViewText(R.id.tv_message, "下载失败");
                    nm.notify(R.string.app_name, n);
                    break;
                default:
                    break;
                }
            }
        };

        // 开始下载
        finalHttp.download(app.getDownloadPath(), targetPath,
                new AjaxCallBack() {

                    @Override
                    public void onStart() {
                        UmengUtil.onEvent(context, UmengUtil.START_DOWNLOAD);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        Message msg = new Message();
                        msg.what = 2;
                        // Fraction of bytes received, so 512 of 2048 gives 0.25, which is
                        // formatted as 25%.
                        msg.obj = getPercentage(current / (double) count);
                        handler.sendMessage(msg);
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        UmengUtil
                                .onEvent(context, UmengUtil.END_DOWNLOAD);
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    /**
     * 返回百分比字符串
     * 
     * @param data
     *            百分比数据
     * @return 格式化后的百分比
     */
    public static String getPercentage(Double data) {
        // 获取格式化对象
        NumberFormat num = NumberFormat.getPercentInstance();
        // 整数部分最多3位，不保留小数
        num.setMaximumIntegerDigits(3);
        // No decimals, and the percent format multiplies by 100, so 0.256 shows as 26%; symbols
        // follow the default locale.
        num.setMaximumFractionDigits(0);
        return num.format(data);
    }

    /**
     * Builds a view intent for the APK file with the package-archive MIME type so the system
     * installer handles it; NEW_TASK lets the installer run as its own task.
     */
    public static Intent getApkFileIntent(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
