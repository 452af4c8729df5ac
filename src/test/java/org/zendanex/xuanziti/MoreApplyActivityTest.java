/*
 * Tests MoreApplyActivity, the list of other apps, reached from the main screen's 更多应用 entry
 * through openFromMain and the AppTestBase helpers. The first test writes a JSON list and an icon
 * into a temp folder, serves them with AppWallServer, and then checks which rows appear, how sizes
 * are formatted, that the icon loads, and which market intents and analytics log lines clicks
 * produce. The second test starts no server and expects a failure toast. The third test checks how
 * the title bar buttons change with the isweixin extra.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zendanex.xuanziti.activity.MoreApplyActivity;

import standin.AppWallServer;

public class MoreApplyActivityTest extends AppTestBase {

    /**
     * Opens the activity the way a user does, so the result is the activity the main screen
     * actually started; the test fails here if that is not a MoreApplyActivity.
     */
    private Activity openFromMain() {
        Activity main = openMain();
        tap(main, "更多应用");
        Activity apply = next(main);
        assertTrue(apply instanceof MoreApplyActivity);
        return apply;
    }

    /**
     * Builds one list entry as JSON. A null desc leaves the desc key out entirely rather than
     * writing an empty string. Every entry uses the same icon URL ending in files/icon.png.
     */
    private static String app(String name, String pkg, int size, String desc) {
        return "{\"softName\":\"" + name + "\",\"packageName\":\"" + pkg + "\",\"size\":" + size
                + (desc == null ? "" : ",\"desc\":\"" + desc + "\"")
                + ",\"icon\":\"http://push.appwall.example/softwall/files/icon.png\"}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheAppsAndOpensTheirMarketPage() throws IOException {
        File folder = Files.createTempDirectory("appwall").toFile();
        File data = new File(folder, "apps.json");
        // Four entries are written, but the assertions below expect only two rows, 記事本 then 相機.
        // The entry with this app's own package name and the entry with no desc are both left out
        // of the list.
        Files.write(data.toPath(), ("[" + app("炫字体", "org.zendanex.xuanziti", 100, "本应用") + ","
                + app("记事本", "com.example.note", 512000, "简单记事") + "," + app("无描述", "com.example.bad", 1, null)
                + "," + app("相机", "com.example.camera", 3145728, "美颜相机") + "]").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("src/main/res/drawable/uclogo_72.png").toPath(), new File(folder, "icon.png").toPath());
        // The port is fixed at 80 because the test hands the activity no address, so the server
        // must be where the activity already looks. The finally block frees the port even when an
        // assertion fails.
        HttpServer server = AppWallServer.start(80, data);
        try {
            Activity apply = openFromMain();
            ListView list = (ListView) apply.findViewById(R.id.apply_listview);
            // The adapter is set only once the fetch has finished, so the test polls until it
            // exists before checking that the progress bar is gone.
            waitFor(() -> list.getAdapter() != null);
            assertEquals(View.GONE, apply.findViewById(R.id.apply_progressbar).getVisibility());
            assertEquals(2, list.getAdapter().getCount());
            View note = list.getAdapter().getView(0, null, list);
            View camera = list.getAdapter().getView(1, null, list);
            assertEquals("记事本", text(note, R.id.apply_name));
            // Sizes are shown as bytes divided by 1024 with two decimals: 512000 / 1024 gives
            // 500.00KB. For 3145728, dividing by 1024 twice gives 3.00MB.
            assertEquals("500.00KB", text(note, R.id.apply_size));
            assertEquals("简单记事", text(note, R.id.apply_desc));
            assertEquals("3.00MB", text(camera, R.id.apply_size));
            ImageView icon = (ImageView) note.findViewById(R.id.apply_icon);
            // The icon is fetched in the background, so the check waits until a decoded bitmap
            // replaces whatever the row showed at first.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

            // Clicking the row and clicking its download image both open the app's market page,
            // keyed by its package name.
            list.performItemClick(note, 0, 0);
            assertEquals("market://details?id=com.example.note",
                    shadowOf(apply).getNextStartedActivity().getDataString());
            camera.findViewById(R.id.apply_down_imageview).performClick();
            Intent market = shadowOf(apply).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.example.camera", market.getDataString());
            // MobclickAgent writes each event to the log as "onEvent id label", so this finds the
            // download click reported with the app's name as its label.
            assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                    .anyMatch(log -> log.msg.equals("onEvent button_morefontcount 相机")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerToastsAndHidesTheProgress() {
        // No server is running, so the request fails; the test waits for the toast because the
        // failure is reported asynchronously.
        Activity apply = openFromMain();
        waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, apply.findViewById(R.id.apply_progressbar).getVisibility());
    }

    @Test
    public void closeButtonDependsOnWhereItWasOpened() {
        // When opened from the main screen, only the left button is shown, and it closes the
        // activity.
        Activity fromMain = openFromMain();
        assertEquals(View.GONE, fromMain.findViewById(R.id.title_right_imagebutton).getVisibility());
        fromMain.findViewById(R.id.title_left_imagebutton).performClick();
        assertTrue(fromMain.isFinishing());

        // With isweixin set, the title is centred, the left button is hidden and the right button
        // closes the activity instead.
        Activity fromWeixin = start(new Intent(context, MoreApplyActivity.class).putExtra("isweixin", true));
        View title = fromWeixin.findViewById(R.id.title_textview);
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
        assertEquals(View.GONE, fromWeixin.findViewById(R.id.title_left_imagebutton).getVisibility());
        fromWeixin.findViewById(R.id.title_right_imagebutton).performClick();
        assertTrue(fromWeixin.isFinishing());
    }
}
