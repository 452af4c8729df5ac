/*
 * Tests the four drawer entries (rate, feedback, help and update) on the main screen reached
 * through openMain, plus what startup starts and logs. choose clicks a drawer row the way a tap
 * reaches the list's item click listener. The tests then read toasts, started intents, dialogs,
 * shared preferences and logs through Robolectric's shadows.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zendanex.xuanziti.activity.FeedbackActivity;
import org.zendanex.xuanziti.activity.HelpActivity;

public class DrawerAndStartupTest extends AppTestBase {

    /**
     * The row's view is built by the adapter and passed with the row as both position and id,
     * since ArrayAdapter ids equal positions.
     */
    private static void choose(Activity main, int row) {
        ListView menu = (ListView) main.findViewById(R.id.left_drawer_listview);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
    }

    /**
     * A wrong id fails here with a NullPointerException or a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rateOpensTheMarketPage() {
        Activity main = openMain();
        ListView menu = (ListView) main.findViewById(R.id.left_drawer_listview);
        // Checking rows 0 and 3 by their text ties the positions used by choose to the order of
        // left_menu.
        assertEquals("评分", menu.getAdapter().getItem(0));
        assertEquals("版本更新", menu.getAdapter().getItem(3));
        choose(main, 0);
        // Rating starts an ACTION_VIEW intent for this package's store page and shows rate_tip as
        // a toast.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.zendanex.xuanziti", market.getDataString());
        assertEquals(main.getString(R.string.rate_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsKeptAndSyncedThenTheScreenCloses() {
        Activity main = openMain();
        choose(main, 1);
        Activity feedback = next(main);
        assertTrue(feedback instanceof FeedbackActivity);
        assertEquals("提交", text(feedback, R.id.title_right_button));
        // Submitting with empty content only shows the reminder toast and stores no conversation.
        feedback.findViewById(R.id.title_right_button).performClick();
        assertEquals(feedback.getString(R.string.feedback_remind_empty_text), ShadowToast.getTextOfLatestToast());
        assertFalse(context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE).contains("conversation"));

        ((EditText) feedback.findViewById(R.id.feedback_content_edittext)).setText("字体太少");
        ((EditText) feedback.findViewById(R.id.feedback_contact_edittext)).setText("qq 12345");
        feedback.findViewById(R.id.title_right_button).performClick();
        assertEquals(feedback.getString(R.string.feedback_sendsuccess_text), ShadowToast.getTextOfLatestToast());
        // The contact ends up under the key plain in the contact map of the user info.
        assertEquals("qq 12345", new FeedbackAgent(context).getUserInfo().getContact().get("plain"));
        // The stored conversation JSON holds the reply marked sent:true, so the send is recorded
        // as done.
        assertTrue(context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE).getString("conversation", "")
                .contains("\"content\":\"字体太少\",\"sent\":true"));
        // The screen stays open at the success toast and closes only after a second of looper
        // time.
        assertFalse(feedback.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpShowsTheHelpTextAndGoesBack() {
        Activity main = openMain();
        choose(main, 2);
        Activity help = next(main);
        assertTrue(help instanceof HelpActivity);
        assertEquals("帮助", text(help, R.id.title_textview));
        View back = help.findViewById(R.id.title_left_imagebutton);
        // The back button is visible because HelpActivity sets it so when it is created.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Writes the version the test offers as the newest one into umeng_update preferences: its
     * code, the name 2.0 and an update log.
     */
    private void newestVersion(int versionCode) {
        context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit().putInt("version_code", versionCode)
                .putString("version_name", "2.0").putString("update_log", "新增字体").commit();
    }

    @Test
    public void updateIsCheckedOnStartAndFromTheDrawer() {
        // Wi-Fi is on from the start, since the last step shows that updates are checked only on
        // Wi-Fi.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        newestVersion(2);
        Activity main = openMain();
        // With version code 2 on offer, startup itself shows the update dialog, and its message is
        // the update log.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新增字体", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        choose(main, 3);
        // Row 3 shows a new dialog instead of reusing the dismissed one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // Version 1 is not treated as newer, so the same row now answers with a toast.
        newestVersion(1);
        choose(main, 3);
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
        // With Wi-Fi off, the same row shows the Wi-Fi-only toast instead.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        choose(main, 3);
        assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());
    }

    /**
     * ShadowLog keeps the messages logged during the test. A match needs the whole message, not
     * part of it.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void startupStartsPushAndAdsAndCountsEvents() {
        Activity main = openMain();
        // Startup logs the push start and a pop-up ad attempt, and both are matched exactly as
        // logged.
        assertTrue(logged("PushManager", "startWork 0 xuanziti0push0api0key"));
        assertTrue(logged("AppConnect", "showPopAd: no ad"));
        ListView fonts = (ListView) main.findViewById(R.id.font_listview);
        // Choosing row 1 of the font list reports a font_selected event that carries that font's
        // name.
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        assertTrue(logged("MobclickAgent", "onEvent font_selected 黑体"));
        // AppConnect is closed only when the main activity is destroyed. started holds main's
        // controller because openMain started main last.
        assertFalse(logged("AppConnect", "close"));
        started.destroy();
        assertTrue(logged("AppConnect", "close"));
    }
}
