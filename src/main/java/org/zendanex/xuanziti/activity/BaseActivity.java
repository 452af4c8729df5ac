/*
 * Base of the app's screens. Each resume and pause is reported to MobclickAgent after the
 * platform's own call, so subclasses that override these methods must call super.
 */
package org.zendanex.xuanziti.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有界面的基类，向友盟统计报告界面的显示和隐藏
 */
public class BaseActivity extends Activity {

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
}
