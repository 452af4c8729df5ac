/*
 * Tests the WeChat entry point. An intent to WXEntryActivity carrying wx_command getmessage and a
 * transaction is passed through WXAPIFactory.handleIntent, the entry finishes, and WeixinActivity
 * is opened to compose a reply. The reply is read back from the static WXAPIFactory.lastResp.
 * Whether WeChat counts as installed depends on whether the test has installed the com.tencent.mm
 * package.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zendanex.xuanziti.activity.MoreApplyActivity;
import org.zendanex.xuanziti.activity.WeixinActivity;

public class WeixinEntryTest extends AppTestBase {

    @Before
    public void clearWeixin() {
        // lastResp is static and outlives a test, so it is reset first; otherwise the assertNull
        // below could see another test's response.
        WXAPIFactory.lastResp = null;
    }

    /** WeChat asks the app for content through its entry activity. */
    private Activity askedByWeixin() {
        // The class is named by string, and the extras are exactly the two that handleIntent and
        // GetMessageFromWX.Req read.
        Intent ask = new Intent().setClassName(context, "org.zendanex.xuanziti.wxapi.WXEntryActivity")
                .putExtra("wx_command", "getmessage").putExtra("wx_transaction", "t42");
        Activity entry = start(ask);
        assertTrue(entry.isFinishing());
        Activity weixin = next(entry);
        assertTrue(weixin instanceof WeixinActivity);
        return weixin;
    }

    private void installWeixin() {
        // An installed package named com.tencent.mm is what makes isWXAppInstalled return true.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void answersTheRequestWithTheFontImage() {
        Activity weixin = askedByWeixin();
        ListView fonts = (ListView) weixin.findViewById(R.id.weixin_listview);
        assertEquals(3, fonts.getAdapter().getCount());
        assertEquals(weixin.getColor(R.color.weixin_listview_line_color), ((ColorDrawable) fonts.getAdapter()
                .getView(0, null, fonts).findViewById(R.id.view_line1).getBackground()).getColor());
        // Sending with empty text gives the not_empty toast and sends nothing.
        weixin.findViewById(R.id.weixin_right_button).performClick();
        assertEquals(weixin.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) weixin.findViewById(R.id.weixin_edittext)).append("炫字");
        // Text is entered and font 2 is picked. WeChat is not yet installed, so sending only shows
        // no_app_installed and stores no response.
        fonts.performItemClick(fonts.getAdapter().getView(2, null, fonts), 2, 2);
        weixin.findViewById(R.id.weixin_right_button).performClick();
        assertEquals(weixin.getString(R.string.no_app_installed), ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastResp);

        installWeixin();
        weixin.findViewById(R.id.weixin_right_button).performClick();
        // The response carries the request's transaction t42 and an image saved under
        // FORWARD_FOLDER that decodes 400 pixels wide. It also carries a non-empty thumbnail, and
        // sending finishes the activity.
        GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) WXAPIFactory.lastResp;
        assertEquals("t42", resp.transaction);
        String image = ((WXImageObject) resp.message.mediaObject).imagePath;
        assertTrue(image.startsWith(Constants.FORWARD_FOLDER));
        assertEquals(400, BitmapFactory.decodeFile(image).getWidth());
        assertTrue(resp.message.thumbData.length > 0);
        assertTrue(weixin.isFinishing());
    }

    @Test
    public void otherIntentsOnlyCloseTheEntry() {
        // Without extras, handleIntent returns false; the entry still finishes but starts nothing.
        Activity entry = start(new Intent().setClassName(context, "org.zendanex.xuanziti.wxapi.WXEntryActivity"));
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void leftButtonOpensMoreAppsForWeixin() {
        Activity weixin = askedByWeixin();
        // The left button opens the app list with isweixin set, the case whose title bar
        // MoreApplyActivityTest checks.
        weixin.findViewById(R.id.weixin_left_button).performClick();
        Intent more = shadowOf(weixin).getNextStartedActivity();
        assertEquals(MoreApplyActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("isweixin", false));
    }

    @Test
    public void touchOutsideBackOrHomeCloses() {
        Activity touched = askedByWeixin();
        long now = SystemClock.uptimeMillis();
        // A touch on the empty area outside the panel, at (10, 10), closes the activity, as do
        // Back and Home below.
        touched.findViewById(R.id.empty_layout)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());

        Activity backed = askedByWeixin();
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());

        Activity home = askedByWeixin();
        // Android broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey when Home is pressed.
        // Delivery is asynchronous, so the test polls for the activity finishing.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(home::isFinishing);
    }
}
