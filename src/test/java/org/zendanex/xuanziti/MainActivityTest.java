/*
 * Tests the main screen: colours and fonts while typing, the font list, sharing an image to
 * WeChat, QQ or any app, returning an image to an app that asked for one, exiting with back, and
 * the drawer. The font server on port 8087 serves src/main/assets for the whole class. Each typed
 * character waits for its font answer. Typefaces are compared by the width they give the same
 * text, not by identity. install fakes packages in the package manager to make the share targets
 * available.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zendanex.xuanziti.activity.MainActivity;

import standin.FontServer;

public class MainActivityTest extends AppTestBase {

    /**
     * Static because the server outlives each test. fontUnknownToTheServerLeavesTheTypeface swaps
     * it out and has to restart it.
     */
    private static HttpServer fontServer;

    @BeforeClass
    public static void startFontServer() throws IOException {
        // The app's font requests have to reach this port, so another process holding it makes the
        // whole class fail.
        fontServer = FontServer.start(8087, new File("src/main/assets"));
    }

    @AfterClass
    public static void stopFontServer() {
        fontServer.stop(0);
    }

    private EditText edit(Activity main) {
        return (EditText) main.findViewById(R.id.main_edittext);
    }

    /** Types one character at a time, each time waiting for the font that the server sends back. */
    private void type(EditText edit, String text) {
        // The wait ends once the edit holds a different Typeface object. A character whose answer
        // leaves the object unchanged makes waitFor time out.
        for (char c : text.toCharArray()) {
            Typeface before = edit.getTypeface();
            edit.append(String.valueOf(c));
            waitFor(() -> edit.getTypeface() != before);
        }
    }

    private int colorAt(EditText edit, int index) {
        // Takes the spans over just this character and treats the last one as the colour shown. If
        // there are none, this throws an ArrayIndexOutOfBoundsException.
        ForegroundColorSpan[] spans = edit.getText().getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    private float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // Two typefaces count as the same font when they give this sample text the same advance
        // width.
        return paint.measureText("Wim.");
    }

    private Typeface asset(String font) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
    }

    private void assertDrawnIn(Typeface expected, Typeface actual) {
        // The tolerance of 0.01 px absorbs float rounding in measureText.
        assertEquals(width(expected), width(actual), 0.01f);
    }

    @Test
    public void typingColoursEachCharacterAndSetsTheFontFromTheServer() {
        Activity main = openMain();
        EditText edit = edit(main);
        type(edit, "炫字体");
        // Characters 0, 1 and 2 get the three colours in order, because the current font's colour
        // list cycles per character.
        String[] colors = { "#E53935", "#1E88E5", "#43A047" };
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.parseColor(colors[i]), colorAt(edit, i));
        }
        // The font that comes back draws like the songti asset and unlike heiti.
        assertDrawnIn(asset("songti"), edit.getTypeface());
        assertNotEquals(width(asset("heiti")), width(edit.getTypeface()), 0.01f);
        // Nothing is written to the font cache folder. MyApplication creates that folder, so
        // list() is not null here.
        assertEquals(0, new File(Constants.FONTCACHE_FOLDER).list().length);
    }

    @Test
    public void fontListRecoloursAndFetchesTheChosenFont() {
        Activity main = openMain();
        EditText edit = edit(main);
        ListView list = (ListView) main.findViewById(R.id.font_listview);
        // Three font entries, and each row's name is drawn in its own font and colours.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        TextView name = (TextView) first.findViewById(R.id.font_textview);
        assertEquals("宋体", name.getText().toString());
        // Character 1 of the name has the second colour, the same cycle as in typed text.
        assertEquals(Color.parseColor("#1E88E5"),
                ((Spanned) name.getText()).getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertDrawnIn(asset("songti"), name.getTypeface());
        // The checked icon marks the current font, which is row 0 at start.
        assertEquals(R.drawable.font_item_checked, checkIcon(list, 0));

        // Text is typed first so that choosing a font has characters to recolour.
        type(edit, "ab");
        Typeface before = edit.getTypeface();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> edit.getTypeface() != before);
        assertDrawnIn(asset("heiti"), edit.getTypeface());
        for (int i = 0; i < 2; i++) {
            // Heiti's colours are checked as a set, so the test does not fix which colour lands on
            // which character.
            assertTrue(java.util.Arrays.asList(Color.parseColor("#8E24AA"), Color.parseColor("#00ACC1"),
                    Color.parseColor("#3949AB")).contains(colorAt(edit, i)));
        }
        assertEquals(R.drawable.font_item_checked, checkIcon(list, 1));
        assertEquals(R.drawable.font_item_unchecked, checkIcon(list, 0));

        // Disconnected mobile data leaves no active network, so choosing row 2 shows no_net.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        Typeface heiti = edit.getTypeface();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        // After a second of looper time the edit must still hold the very same Typeface object, so
        // no late answer changed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(heiti == edit.getTypeface());
    }

    private int checkIcon(ListView list, int position) {
        // A fresh row view is built each time, so the icon shows the adapter's current state and
        // not a recycled view.
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.font_state_imageview);
        // getCreatedFromResId gives the drawable resource the icon was loaded from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fontUnknownToTheServerLeavesTheTypeface() throws IOException {
        // A temporary folder whose font list is empty makes the server know no font at all.
        File noFonts = Files.createTempDirectory("nofonts").toFile();
        Files.write(new File(noFonts, "font_config.json").toPath(), "[]".getBytes());
        // The class server holds port 8087, so it has to stop before the replacement can bind the
        // same port.
        fontServer.stop(0);
        fontServer = FontServer.start(8087, noFonts);
        try {
            EditText edit = edit(openMain());
            Typeface before = edit.getTypeface();
            edit.append("炫");
            // finishWork waits for the request to end and runs the looper until its answer has
            // been handled, so the check below sees the final state.
            finishWork();
            assertTrue(edit.getTypeface() == before);
        } finally {
            fontServer.stop(0);
            // Restarts the class server on the real assets, so later tests see fonts again.
            startFontServer();
        }
    }

    private Dialog openShareDialog(Activity main) {
        // Sending with empty text shows a toast and no dialog, so one character is typed first
        // when the edit is empty.
        if (edit(main).length() == 0) {
            edit(main).append("炫");
        }
        main.findViewById(R.id.title_right_imagebutton).performClick();
        // The latest dialog is the last one shown in this test; sendWithoutTextAsksForText relies
        // on it being null when none was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sendWithoutTextAsksForText() {
        Activity main = openMain();
        main.findViewById(R.id.title_right_imagebutton).performClick();
        assertEquals(main.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareToWeixinSendsSixALineImage() {
        Activity main = openMain();
        openShareDialog(main).findViewById(R.id.weixin_layout).performClick();
        // Without WeChat installed, sending shows a toast and makes no request.
        assertEquals(main.getString(R.string.no_app_installed), ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastReq);

        // Installing the WeChat package, even with no activities, is enough for the share to go
        // ahead.
        install("com.tencent.mm");
        openShareDialog(main).findViewById(R.id.weixin_layout).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // The image is sent to a chat session scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        assertTrue(path.startsWith(Constants.FORWARD_FOLDER));
        Bitmap image = BitmapFactory.decodeFile(path);
        // A 400-pixel-wide image with six characters to a line: 400 / 6 is 66 in integer division,
        // the height of the single line one character needs.
        assertEquals(400, image.getWidth());
        assertEquals(400 / 6, image.getHeight());
        // The top-left pixel is fully transparent, so there is no background fill.
        assertEquals(0, Color.alpha(image.getPixel(0, 0)));
    }

    @Test
    public void longTextToWeixinStillSendsAThumbnail() {
        Activity main = openMain();
        install("com.tencent.mm");
        StringBuilder text = new StringBuilder();
        // 600 characters, 7 code points apart, make a large image, and the request must still
        // carry non-empty thumbnail data.
        for (int i = 0; i < 600; i++) {
            text.append((char) ('一' + i * 7));
        }
        edit(main).append(text);
        openShareDialog(main).findViewById(R.id.weixin_layout).performClick();
        assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData.length > 0);
    }

    private void install(String packageName, String... activities) {
        // Builds a PackageInfo with its application info and one ActivityInfo per class name
        // given, and installs it through the shadow package manager so that resolution finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].packageName = packageName;
            info.activities[i].name = activities[i];
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareToQqSendsFourALineImageToQq() {
        Activity main = openMain();
        // checkActivities(true) makes startActivity fail for an intent no installed activity
        // matches, as on a device, so the path for missing QQ is taken.
        shadowOf(main.getApplication()).checkActivities(true);
        openShareDialog(main).findViewById(R.id.qq_layout).performClick();
        assertEquals(main.getString(R.string.no_app_installed), ShadowToast.getTextOfLatestToast());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // QQ is installed with the one activity that the share intent names.
        install(qq.getPackageName(), qq.getClassName());
        openShareDialog(main).findViewById(R.id.qq_layout).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Bitmap image = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // One character gives the QQ image 100 by 200 pixels on a white background.
        assertEquals(100, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(Color.WHITE, image.getPixel(0, 0));
    }

    @Test
    public void shareToOtherAndCancel() {
        Activity main = openMain();
        openShareDialog(main).findViewById(R.id.other_layout).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        Dialog dialog = openShareDialog(main);
        // Cancel closes the dialog and starts nothing. The earlier share intent was already taken
        // by getNextStartedActivity.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imageForAnotherAppIsCopiedToItsOutput() {
        File output = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // ACTION_GET_CONTENT with EXTRA_OUTPUT: the send button writes the image to the given
        // file, sets RESULT_OK and finishes.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setClass(context, MainActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        Activity main = start(pick);
        edit(main).append("炫字");
        main.findViewById(R.id.title_right_imagebutton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
        // Each character adds 100 pixels of width, so two characters give 200.
        assertEquals(2 * 100, BitmapFactory.decodeFile(output.getPath()).getWidth());
    }

    @Test
    public void imageForAnotherAppIsReturnedAsResultData() {
        // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT: the image comes back as a file Uri in the
        // result data.
        Activity main = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(context, MainActivity.class));
        edit(main).append("炫");
        main.findViewById(R.id.title_right_imagebutton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
        Uri data = shadowOf(main).getResultIntent().getData();
        assertEquals("file", data.getScheme());
        assertEquals(100, BitmapFactory.decodeFile(data.getPath()).getWidth());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Activity main = openMain();
        back(main);
        assertEquals(main.getString(R.string.exit_remind_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2.1 seconds of real sleep, not looper time, go past the two-second window, so the next
        // back only warns again.
        sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Runs the drawer's slide frame by frame, as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms make about one second of looper time. computeScroll is called by hand
        // because no drawing pass runs it.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void back(Activity activity) {
        // Down then up, as the platform sends them, so the key reaches code that reacts to either
        // event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void titleButtonAndBackOpenAndCloseTheDrawer() {
        Activity main = openMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.left_drawer_listview);
        main.findViewById(R.id.title_left_imagebutton).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        main.findViewById(R.id.title_left_imagebutton).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));

        main.findViewById(R.id.title_left_imagebutton).performClick();
        settle(drawer);
        // Back while the drawer is open closes the drawer and leaves the activity running.
        back(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        assertFalse(main.isFinishing());
    }
}
