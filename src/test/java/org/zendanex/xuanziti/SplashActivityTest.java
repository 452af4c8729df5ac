/*
 * Tests the splash screen. After a two-second delay on the first start it shows a four-page guide;
 * clicking the bottom layout on the last page finishes the splash and opens MainActivity. A
 * recommended app, read from the Splash_Recommend_App online parameter, replaces the default image
 * only on Wi-Fi, only with isShow 1 and only with complete JSON. With its box ticked, start shows
 * a download notification, saves the apk to external storage and then starts the package
 * installer. Clearing the "local" preferences between cases makes each launch count as a first
 * start again.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.zendanex.xuanziti.activity.MainActivity;

import standin.AppWallServer;

public class SplashActivityTest extends AppTestBase {

    /** The splash, then the guide paged through to its last page as a user swipes. */
    private Activity guideToLastPage() {
        Activity splash = launch();
        View pager = splash.findViewById(R.id.help_viewpager);
        assertEquals(View.GONE, pager.getVisibility());
        // The pager is still hidden until the main looper has advanced two seconds; only then does
        // the delayed step show the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, ((ViewPager) pager).getAdapter().getCount());
        // The guide is paged one item at a time, as a swipe would, to index 3, the last of the
        // four pages; the start image appears only on that page.
        for (int page = 1; page <= 3; page++) {
            ((ViewPager) pager).setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_imageview).getVisibility());
        return splash;
    }

    @Test
    public void firstStartShowsGuideThenMainAndLaterStartsGoStraightToMain() {
        Activity splash = guideToLastPage();
        // No recommendation is configured, so the default image is shown in its place.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_default).getVisibility());
        splash.findViewById(R.id.splash_buttom_layout).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(next(splash) instanceof MainActivity);

        // The second launch in the same test finds the first start recorded, so after the delay it
        // finishes straight to MainActivity and never shows the guide.
        Activity later = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(later.isFinishing());
        assertEquals(View.GONE, later.findViewById(R.id.help_viewpager).getVisibility());
        assertTrue(next(later) instanceof MainActivity);
    }

    /**
     * Writes the preferences file and key that MobclickAgent.getConfigParams reads, which is how
     * the splash receives the recommendation.
     */
    private void recommend(String json) {
        context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("Splash_Recommend_App", json).commit();
    }

    /**
     * The icon and apk URLs point at the local server on the given port. An isShow of 1 asks for
     * the recommendation to be shown; 0 asks for it to be hidden.
     */
    private String app(int port, int isShow) {
        String files = "http://127.0.0.1:" + port + "/softwall/files/";
        return "{\"appName\":\"UC\",\"iconPath\":\"" + files + "icon.png\",\"downloadPath\":\"" + files
                + "uc.apk\",\"isShow\":" + isShow + ",\"appExplanation\":\"快速浏览器\"}";
    }

    @Test
    public void recommendedAppIsShownOnWifiAndDownloadedOnStart() throws IOException {
        File served = Files.createTempDirectory("served").toFile();
        // A 300000-byte apk with a single non-zero byte at 12345, so the byte-for-byte compare at
        // the end catches a truncated or shifted copy.
        byte[] apk = new byte[300000];
        apk[12345] = 7;
        Files.write(new File(served, "uc.apk").toPath(), apk);
        Files.copy(new File("src/main/res/drawable/download_icon.png").toPath(), new File(served, "icon.png").toPath());
        // Port 0 lets the system choose a free port, which is read back and written into the URLs.
        // apps.json is never written; only icon.png and uc.apk are fetched.
        HttpServer server = AppWallServer.start(0, new File(served, "apps.json"));
        try {
            recommend(app(server.getAddress().getPort(), 1));
            setNetwork(ConnectivityManager.TYPE_WIFI, true);
            Activity splash = guideToLastPage();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_recommend).getVisibility());
            assertEquals("UC", ((TextView) splash.findViewById(R.id.tv_text_title)).getText().toString());
            assertEquals("快速浏览器", ((TextView) splash.findViewById(R.id.tv_body)).getText().toString());
            ImageView icon = (ImageView) splash.findViewById(R.id.iv_icon_title);
            // The icon loads in the background, so the test polls until the image view holds a
            // bitmap 24 pixels wide.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 24);

            TextView boxTitle = (TextView) splash.findViewById(R.id.tv_box_title);
            // The box starts ticked: the first click shows no_installation and the second shows
            // installation again. After these two clicks it is ticked, so the download goes ahead.
            splash.findViewById(R.id.iv_box).performClick();
            assertEquals(splash.getString(R.string.no_installation), boxTitle.getText().toString());
            splash.findViewById(R.id.iv_box).performClick();
            assertEquals(splash.getString(R.string.installation), boxTitle.getText().toString());

            splash.findViewById(R.id.splash_buttom_layout).performClick();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is taken right after start, before the download ends. The later
            // checks rely on the download updating this same Notification object.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertTrue(next(splash) instanceof MainActivity);
            Intent[] installer = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled, because a lambda
            // cannot assign a local variable.
            waitFor(() -> (installer[0] = shadowOf(splash).getNextStartedActivity()) != null);
            // The apk is saved as the appName plus .apk in external storage, so "UC" becomes
            // UC.apk, and the installer is pointed at that file.
            File target = new File(Environment.getExternalStorageDirectory(), "UC.apk");
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertEquals(target.getPath(), installer[0].getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
            // Once the download completes the notification is cancelled, yet the captured
            // notification's view still reads 下载完成.
            assertEquals(0, shadowOf(manager).size());
            View shown = notification.contentView.apply(context, new FrameLayout(context));
            assertEquals("下载完成", ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recommendedAppIsLeftOutOffWifiHiddenMalformedOrDeclined() {
        // Four cases, in order: off Wi-Fi, isShow 0, JSON with only appName, and a shown
        // recommendation that is declined. No server runs here, so the port 9 URLs are never
        // served.
        String[] params = { app(9, 1), app(9, 0), "{\"appName\":\"UC\"}", app(9, 1) };
        boolean[] wifi = { false, true, true, true };
        for (int i = 0; i < params.length; i++) {
            recommend(params[i]);
            setNetwork(ConnectivityManager.TYPE_WIFI, wifi[i]);
            Activity splash = guideToLastPage();
            boolean shown = i == 3;
            // Only case 3 replaces the default image with the recommendation.
            assertEquals(shown ? View.GONE : View.VISIBLE, splash.findViewById(R.id.iv_default).getVisibility());
            assertEquals(shown ? View.VISIBLE : View.GONE, splash.findViewById(R.id.rl_recommend).getVisibility());
            if (shown) {
                // A single click unticks the box, as the previous test showed, which declines the
                // install.
                splash.findViewById(R.id.iv_box).performClick();
            }
            splash.findViewById(R.id.splash_buttom_layout).performClick();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // In every case, start gives neither a notification nor an installer intent.
            assertEquals(0, shadowOf(manager).size());
            assertTrue(next(splash) instanceof MainActivity);
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Clearing the "local" preferences makes the next iteration a first start again, so
            // guideToLastPage still finds the guide.
            context.getSharedPreferences("local", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }
}
