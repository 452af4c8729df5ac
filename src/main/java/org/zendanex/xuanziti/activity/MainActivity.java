/*
 * Main screen built on FunctionActivity. It passes its EditText and font list to the base class
 * and adds a side drawer menu, a share dialog and a two-press back exit. The send button either
 * returns the rendered image to a caller that launched the app to pick or capture an image, or
 * opens a dialog to share it. onCreate also starts the Umeng update check, Baidu push and
 * AppConnect setup, and AppConnect is closed in onDestroy. drawerlayoutShow, kept current by the
 * drawer listener, decides whether back and the menu button close or open the drawer.
 */
package org.zendanex.xuanziti.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;

import org.zendanex.xuanziti.AppConnect;
import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.adapter.LeftMenuAdapter;
import org.zendanex.xuanziti.util.BaiduPushUtils;
import org.zendanex.xuanziti.util.DialogUtil;
import org.zendanex.xuanziti.util.FileUtil;
import org.zendanex.xuanziti.util.ForwardUtil;
import org.zendanex.xuanziti.util.SoftInputUtil;

public class MainActivity extends FunctionActivity {

 // ===========================================================
    // Constants
    // ===========================================================
    // 退出时的时间(两秒内按返回键才会退出)，指 2 秒
    private long mExittime = 0;
    /**
     * Back presses more than 2000 ms apart only show the reminder and store the new press time in
     * mExittime. mExittime starts at 0, so the first press always shows the reminder.
     */
    private final int EXIT_INTERVAL_TIME = 2000;

 // ===========================================================
    // Fields
    // ===========================================================
    private DrawerLayout drawer_layout;
    private ListView left_drawer_listview;
    private EditText main_edittext;
    /**
     * Set only by drawerListener, so it reflects the drawer's real state whether it moved by swipe
     * or by button.
     */
    private boolean drawerlayoutShow;
    private ListView font_listview;
    private ImageButton title_left_imagebutton;
    private ImageButton title_right_imagebutton;
    /**
     * 1 means share mode. initImageModel sets 0 when the app was launched to pick, get or capture
     * an image, and then the send button returns the image to the caller instead.
     */
    private int return_image_mode = 1;
    private Dialog forwardDialog;// 分享到微信,qq,其他
    /**
     * Holds this activity, separate from FunctionActivity's own private instance; both point at it
     * once onCreate has run.
     */
    private Activity instance;
    private TextView title_textview;

 // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 侧栏显示，监听返回键，关闭侧栏
        if (drawerlayoutShow) {
            // While the drawer is open, every back key event, down or up, closes it and is
            // consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                drawer_layout.closeDrawer(left_drawer_listview);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            // Only ACTION_DOWN is handled, so one press counts once; the matching ACTION_UP goes
            // to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 返回键
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
                // is within 2000 and finishes, while one at 12500 would show the toast again.
                if ((System.currentTimeMillis() - mExittime) > EXIT_INTERVAL_TIME) {
                    Toast.makeText(getApplicationContext(), R.string.exit_remind_text,Toast.LENGTH_SHORT).show();
                    mExittime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate loads the font list, which setListView in initData depends on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance=this;
        initView();
        // Must follow initView, because it passes main_edittext and font_listview to the base
        // class.
        initData();
        // Reads the action of the launching intent to choose between returning and sharing the
        // image.
        initImageModel(getIntent());
        //友盟自动更新
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(instance);
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        // The push API key is read through BaiduPushUtils under the name api_key.
        PushManager.startWork(getApplicationContext(), 0, BaiduPushUtils.getMetaValue(this, "api_key"));
        initWanPuData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AppConnect instance used by initWanPuData.
        AppConnect.getInstance(instance).close();
    }
    
 // ===========================================================
    // Methods
    // ===========================================================


    /**
     * 名 称：initView <br>
     * 描 述：初始化布局 <br>
     */
    private void initView() {
        drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        left_drawer_listview = (ListView)findViewById(R.id.left_drawer_listview);
        main_edittext = (EditText)findViewById(R.id.main_edittext);
        title_textview=(TextView)findViewById(R.id.title_textview);
        title_left_imagebutton = (ImageButton)findViewById(R.id.title_left_imagebutton);
        title_right_imagebutton = (ImageButton)findViewById(R.id.title_right_imagebutton);
        font_listview = (ListView)findViewById(R.id.font_listview);
        // Only this listener updates drawerlayoutShow.
        drawer_layout.setDrawerListener(drawerListener);
        // This is MainActivity's menu listener. The base class's font listener is a separate
        // private field, which setListView attaches to font_listview.
        left_drawer_listview.setOnItemClickListener(onItemClickListener);
        title_left_imagebutton.setOnClickListener(onClickListener);
        title_right_imagebutton.setOnClickListener(onClickListener);
        title_left_imagebutton.setVisibility(View.VISIBLE);
        title_right_imagebutton.setVisibility(View.VISIBLE);
        title_left_imagebutton.setImageResource(R.drawable.icon_menu);
        title_right_imagebutton.setImageResource(R.drawable.icon_send);
        title_textview.setText(R.string.app_name);
    }

    /**
     * 名 称：initData <br>
     * 描 述：初始化数据 <br>
     */
    private void initData() {
        setEditText(main_edittext);
        setListView(font_listview, false);
        // The dialog's option views report clicks to forwardClickListener.
        forwardDialog=DialogUtil.initForwardDialog(instance, forwardClickListener);
        left_drawer_listview.setAdapter(new LeftMenuAdapter(instance));
    }

    /**
     * 名 称：initImageModel <br>
     * 描 述：初始化从其他界面过来的图片模式 <br>
     * 参 数：@param intent <br>
     */
    private void initImageModel(Intent intent) {
        if (intent != null) {// 获取从系统相机或者其它的intent
            String action = intent.getAction();
            // Any of these three actions switches the send button into return-to-caller mode.
            if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                return_image_mode = 0;
            }
        }
    }
    
    // ========================================
    
    /**
     * 名  称：initWanPuData <br>
     * 描  述：获取插屏广告信息 <br>
     * 返  回：void   <br>
     */
    private void initWanPuData(){
        AppConnect.getInstance(instance).initAdInfo();
        AppConnect.getInstance(instance).showPopAd(instance);
    }

    /**
     * Returns true only when the file is neither the app's data directory nor inside it. Canonical
     * paths resolve .. and symbolic links before the compare.
     */
    private boolean isOutsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that, for a data directory /d/app, a file at /d/app2/x
            // is not mistaken for one inside it.
            return !(path.equals(dataDir) || path.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            // If a path cannot be resolved, the file counts as inside, so the caller takes the
            // branch that returns the image's own URI.
            return false;
        }
    }
    
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //评分
            if(position==0){
                try {
                    // Opens the store listing for this package. If no activity can handle it, the
                    // exception is swallowed and no toast is shown.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goMarket);
                    Toast.makeText(instance, getResources().getString(R.string.rate_tip), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }   
            //意见反馈
            }else if(position==1){
                Intent intent=new Intent(instance, FeedbackActivity.class);
                startActivity(intent);
            //帮助   
            }else if(position==2){
                Intent intent=new Intent(instance, HelpActivity.class);
                startActivity(intent);
            //版本更新   
            }else if(position==3){
                // On-demand version check: the listener maps status 0 to the update dialog and 1
                // to 3 to toasts, and other codes show nothing.
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(instance, updateInfo);
                            break;
                        case 1: // has no update
                            Toast.makeText(instance, "没有更新", Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // none wifi
                            Toast.makeText(instance, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                            break;
                        case 3: // time out
                            Toast.makeText(instance, "连接超时", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                });
                 // Starts the check whose result is delivered to the listener set above.
                 UmengUpdateAgent.forceUpdate(instance);    
            }
            
        }
    };
    
    private DrawerLayout.DrawerListener drawerListener=new DrawerLayout.DrawerListener() {
        
        @Override
        public void onDrawerStateChanged(int arg0) {
            
        }
        
        @Override
        public void onDrawerSlide(View arg0, float arg1) {
            
        }
        
        @Override
        public void onDrawerOpened(View arg0) {
            drawerlayoutShow = true;
        }
        
        @Override
        public void onDrawerClosed(View arg0) {
            drawerlayoutShow = false;
        }
    };
    
    private View.OnClickListener onClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if (view == title_left_imagebutton) {
                // The menu button toggles the drawer according to drawerlayoutShow.
                if (drawerlayoutShow) {
                    drawer_layout.closeDrawer(left_drawer_listview);
                } else {
                    drawer_layout.openDrawer(left_drawer_listview);
                }
                // The keyboard is hidden either way, so it does not stay over the drawer.
                SoftInputUtil.hideInputMethod(instance);
            } else if (view == title_right_imagebutton) {
                // Empty text gets a reminder; nothing is rendered.
                if (TextUtils.isEmpty(main_edittext.getText())) {
                    Toast.makeText(instance, R.string.not_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (return_image_mode == 0) {
                        // Return mode renders with 4 as the line argument before choosing how to
                        // hand the image back.
                        createImage(4);
                        Intent intent = new Intent();
                        Bundle extras = getIntent().getExtras();
                        // EXTRA_OUTPUT comes from the launching intent. Only a Uri outside the
                        // app's data directory receives a copy of the PNG. In every other case the
                        // result intent carries the image's own file Uri, both as EXTRA_OUTPUT and
                        // as data.
                        Object output = extras != null ? extras.get(MediaStore.EXTRA_OUTPUT) : null;
                        if ((output instanceof Uri)
                                && isOutsideAppData(new File(((Uri) output).getPath()))) {
                            Uri outputUri = (Uri) output;
                            File newfile = new File(outputUri.getPath());
                            FileUtil.copyFileTo(new File(forwardImagePath), newfile);
                            // The copy branch returns RESULT_OK with an empty intent; the image is
                            // at the path the caller supplied.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Uri outputFileUri = Uri.fromFile(new File(forwardImagePath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            intent.setData(Uri.parse("file://" + forwardImagePath));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Share mode: the dialog's choices are handled by forwardClickListener.
                        forwardDialog.show();
                    }
                }
            }
        }
        
    };
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is cancelled first. Each target then renders a new PNG, QQ with 4 as the
            // line argument and the others with 6, and forwardImagePath names that new file.
            forwardDialog.cancel();
            switch (v.getId()) {
            case R.id.weixin_layout:
                createImage(6);
                ForwardUtil.shareToWeixin(instance, false, forwardImagePath);
                break;
            case R.id.qq_layout:
                createImage(4);
                ForwardUtil.forwardQQ(instance, forwardImagePath);
                break;
            case R.id.other_layout:
                createImage(6);
                ForwardUtil.forwardOther(instance, forwardImagePath);
                break;
            default:
                break;
            }
        }
    };
    
   // 更多应用
    public void click$MoreApply(View view){
        // Opens MoreApplyActivity. The public signature with a View parameter is the shape of a
        // click handler.
        Intent intent = new Intent(instance, MoreApplyActivity.class);
        startActivity(intent);
    }
}
