/*
 * Walks the app through its first run, from the launcher to the list of more apps, under
 * Robolectric, and saves a PNG of each screen under target/. The font server on port 8087 and the
 * app wall server on port 80 run for the whole walk. The finally block stops them even when a step
 * fails. Before each step acts or draws, the test waits, through waitFor or by idling the main
 * looper, for the app's threads and posted messages. That way each shot shows a settled screen.
 */
package org.zendanex.xuanziti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;

import standin.AppWallServer;
import standin.FontServer;

/**
 * The README's start command: the app started as Android starts it, under Robolectric, with the
 * stand-in font and app wall servers running; each screen it reaches is left as a PNG under target/.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        HttpServer fonts = FontServer.start(8087, new File("src/main/assets"));
        HttpServer appWall = AppWallServer.start(80, new File("stubs/server/appwall.json"));
        try {
            // The recommended app is written into the online config before launch, so it is
            // already there when the splash first reads it. Its icon is the one the wait below
            // expects to load.
            context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                    .putString("Splash_Recommend_App", "{\"appName\":\"美颜相机\",\"iconPath\":"
                            + "\"http://push.appwall.example/softwall/files/camera.png\",\"downloadPath\":"
                            + "\"http://push.appwall.example/softwall/files/camera.apk\",\"isShow\":1,"
                            + "\"appExplanation\":\"拍照自动美颜\"}").commit();
            // Wi-Fi is connected before launch, so NetWorkHelper.isNetworkAvailable is true from
            // the first screen on.
            setNetwork(ConnectivityManager.TYPE_WIFI, true);
            Activity splash = launch();
            screenshot(splash, "splash");
            // Two seconds of looper time let the splash's delayed messages run. Unlike openMain,
            // this test does not set local isfirst, and it then finds the guide pager on the same
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ViewPager guide = (ViewPager) splash.findViewById(R.id.help_viewpager);
            screenshot(splash, "guide");
            // Pages are set without smooth scrolling, so no page animation is still running when
            // the next steps look up views.
            for (int page = 1; page <= 3; page++) {
                guide.setCurrentItem(page, false);
            }
            ImageView icon = (ImageView) splash.findViewById(R.id.iv_icon_title);
            // The wait ends only once the title icon holds a BitmapDrawable, that is, once its
            // image has been loaded.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
            splash.findViewById(R.id.iv_box).performClick();
            screenshot(splash, "guide-last");
            // Clicking the bottom layout makes the splash start the main screen, which next then
            // picks up.
            splash.findViewById(R.id.splash_buttom_layout).performClick();

            Activity main = next(splash);
            EditText edit = (EditText) main.findViewById(R.id.main_edittext);
            ListView list = (ListView) main.findViewById(R.id.font_listview);
            // Row 1 of the font list is chosen as a tap would choose it, by clicking the view that
            // the adapter builds for that row.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // Each character starts a font request. Waiting for the typeface object to change lets
            // each answer land before the next character is typed.
            for (char c : "Xuan 炫字".toCharArray()) {
                Typeface before = edit.getTypeface();
                edit.append(String.valueOf(c));
                waitFor(() -> edit.getTypeface() != before);
            }
            screenshot(main, "main");

            // tap finds the button by its label, so changing that text breaks this step.
            tap(main, "更多应用");
            Activity apps = next(main);
            ListView appList = (ListView) apps.findViewById(R.id.apply_listview);
            waitFor(() -> appList.getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
            // Half a second of real time, on top of idling the looper, gives work on other threads
            // time to finish before the last shot.
            sleep(500);
            screenshot(apps, "more");
        } finally {
            // stop(0) closes both servers at once, which frees ports 8087 and 80 for the next run.
            fonts.stop(0);
            appWall.stop(0);
        }
    }

    /**
     * Needs a laid-out decor view, because createBitmap rejects a width or height of zero. Idling
     * first lets posted layout and updates be drawn. target/ must already exist, since
     * FileOutputStream creates no folders. PNG ignores the quality value of 100.
     */
    private static void screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
