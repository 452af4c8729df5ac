/*
 * Presents a text-entry screen for sharing to WeChat, built on FunctionActivity's list and text
 * helpers. When the right button is tapped with non-empty text, it calls createImage and passes
 * forwardImagePath plus the launching intent's extras to ForwardUtil.shareFromWeixin, then closes.
 * The left button opens MoreApplyActivity in its WeChat mode. The screen also closes on a touch of
 * the empty area, on back, and when the system broadcasts a close-system-dialogs event while it is
 * resumed.
 */
package org.zendanex.xuanziti.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.util.ForwardUtil;

public class WeixinActivity extends FunctionActivity {

    private ListView weixin_listview;
    private EditText weixin_edittext;
    private Button weixin_left_button;
    private Button weixin_right_button;

    private LinearLayout empty_layout;

    private Activity instance;
    /**
     * Registered in onResume and unregistered in onPause, so it only fires while this screen is in
     * the foreground; exceptions from either call are ignored.
     */
    private HomeKeyEventBroadCastReceiver keyEventBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
        instance = this;
        // The same animation pair is applied again on every finish path here, touch and back.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        keyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(keyEventBroadCastReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(keyEventBroadCastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        weixin_listview = (ListView) findViewById(R.id.weixin_listview);
        weixin_edittext = (EditText) findViewById(R.id.weixin_edittext);
        weixin_left_button = (Button) findViewById(R.id.weixin_left_button);
        weixin_right_button = (Button) findViewById(R.id.weixin_right_button);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);

        weixin_left_button.setOnClickListener(onClickListener);
        weixin_right_button.setOnClickListener(onClickListener);
        empty_layout.setOnTouchListener(touchListener);

        setListView(weixin_listview, true);
        setEditText(weixin_edittext);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == weixin_left_button) {
                Intent intent = new Intent(instance, MoreApplyActivity.class);
                // Makes MoreApplyActivity center its title and show a close button instead of a
                // back button.
                intent.putExtra("isweixin", true);
                startActivity(intent);
            } else if (v == weixin_right_button) {
                if (TextUtils.isEmpty(weixin_edittext.getText())) {
                    Toast.makeText(instance, R.string.not_empty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Runs before the share call, which reads forwardImagePath afterwards.
                    createImage(6);
                    ForwardUtil.shareFromWeixin(instance, forwardImagePath,
                            getIntent().getExtras());
                    // The screen closes right after handing off to the share, so returning does
                    // not land back on it.
                    instance.finish();
                }
            }

        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            finish();
            overridePendingTransition(R.anim.activity_open,
                    R.anim.activity_close);
            // Returns false, so the touch is not consumed even though the activity is already
            // finishing.
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen; repeats from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.activity_open,
                    R.anim.activity_close);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        final String SYSTEM_REASON = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any non-null reason closes the screen, whether it is the home key or another reason
            // the system reports.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    instance.finish();
                }
            }
        }
    }

}
