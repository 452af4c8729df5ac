/*
 * Collects free-text feedback and an optional contact string, and submits them through the Umeng
 * feedback agent's default conversation. onCreate binds the title bar and both fields in initView,
 * then initData creates the FeedbackAgent and fetches the conversation that sendFeedback writes to
 * later. Pressing commit hides the keyboard and runs sendFeedback. That method stores the contact
 * on the agent's UserInfo, appends the text as a user reply and starts a sync. Once the sync
 * reports the reply as sent, a toast appears and the screen closes a second later; the back arrow
 * just finishes the activity.
 */
package org.zendanex.xuanziti.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.util.SoftInputUtil;

/**
 * 名  称：FeedbackActivity <br>
 * 描  述：意见反馈<br>
 */
public class FeedbackActivity extends BaseActivity {

    // ===========================================================
    // Constants
    // ===========================================================
    private final String TAG = "FeedbackActivity";

 // ===========================================================
    // Fields
    // ===========================================================
    private Button title_right_button;
    private ImageButton title_left_imagebutton;
    private TextView title_textview;
    private EditText feedback_contact_edittext;
    private EditText feedback_content_edittext;

    /**
     * Both this and defaultConversation are set only in initData. If either step throws, the
     * activity finishes, so the click path assumes both are non-null.
     */
    private FeedbackAgent feedbackAgent;
    private Conversation defaultConversation;
    /**
     * Kept so the anonymous listeners can reach the activity for toasts and finish().
     */
    private Activity instance;
    private Resources resources;

    // 关键字（用于保存用户联系方式）
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    /**
     * Delay in milliseconds between the send-success toast and closing the screen.
     */
    private final int DURATIONTIME=1000;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Assigned before initData runs, because initData's failure path calls instance.finish().
        instance = this;
        resources = getResources();
        initView();
        initData();
    }

  

 // ===========================================================
    // Methods
    // ===========================================================
    /**
     * 名 称：initView <br>
     * 描 述：初始化布局 <br>
     */
    private void initView() {
        title_left_imagebutton = (ImageButton)findViewById(R.id.title_left_imagebutton);
        title_right_button = (Button)findViewById(R.id.title_right_button);
        title_textview = (TextView)findViewById(R.id.title_textview);
        feedback_content_edittext=(EditText) findViewById(R.id.feedback_content_edittext);
        feedback_contact_edittext=(EditText) findViewById(R.id.feedback_contact_edittext);
        title_textview.setText(R.string.feedback_title_text);
        title_left_imagebutton.setVisibility(View.VISIBLE);
        title_right_button.setVisibility(View.VISIBLE);
        // Both title buttons share one listener, which tells them apart by view identity.
        title_left_imagebutton.setOnClickListener(onClickListener);
        title_right_button.setOnClickListener(onClickListener);
        title_right_button.setBackgroundResource(R.drawable.commit_button_selector);
        title_right_button.setText(R.string.commit);
        title_left_imagebutton.setImageResource(R.drawable.icon_reback);
        feedback_content_edittext.addTextChangedListener(textWatcher);
    }

   
    /**
     * 名 称：initData <br>
     * 描 述：初始化数据 <br>
     */
    private void initData() {
     try{   
        // 开启与友盟后台的同步功能
        feedbackAgent = new FeedbackAgent(this);
        defaultConversation = feedbackAgent.getDefaultConversation();
     }catch(Exception e){
        e.printStackTrace();
        // Closing at once means no later click can reach sendFeedback with a null agent or
        // conversation.
        instance.finish();
     }
    }

    /**
     * 名 称：sendFeedback <br>
     * 描 述：发送信息 <br>
     */
    private void sendFeedback() {
        // trim() makes whitespace-only input count as empty: "   " shows the empty reminder and
        // sends nothing.
        String content=feedback_content_edittext.getEditableText().toString().trim();
        if(TextUtils.isEmpty(content)){
            Toast.makeText(instance, R.string.feedback_remind_empty_text, Toast.LENGTH_SHORT).show();
        }else{
            // The contact is saved first, so the agent already holds the updated UserInfo when the
            // sync below starts.
            saveUserData();
            // The field is cleared before the sync result arrives; the text was already captured
            // in content.
            feedback_content_edittext.getEditableText().clear();
            defaultConversation.addUserReply(content);
            sync();
        }
        
    }
    /**
     * 名 称：saveUserData <br>
     * 描 述：保存联系方式 <br>
     */
    private void saveUserData() {
        String contact_info=null;
        // An existing UserInfo and contact map are reused when present, so other keys in the map
        // survive and only the plain entry is replaced.
        UserInfo info = feedbackAgent.getUserInfo();
        if (info == null) {
            info = new UserInfo();
        }
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }

        // An empty contact field still writes "" under the plain key, which overwrites any earlier
        // contact.
        contact_info=feedback_contact_edittext.getEditableText().toString().trim();
        contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info); // plain标签下用于保存纯字符型的信息
        info.setContact(contact);
        feedbackAgent.setUserInfo(info);
        // Because the field is cleared here, a second submission without retyping stores an empty
        // contact.
        feedback_contact_edittext.getEditableText().clear();
    }

    /**
     * 名 称：sync <br>
     * 描 述：和后台同步 <br>
     */
    private void sync() {
        // The listener is built anew on each submit and decides what happens after the sync
        // round-trip.
        Conversation.SyncListener listener = new Conversation.SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {
                Log.i(TAG, "onSendUserReply");
                Toast.makeText(instance, R.string.feedback_sendsuccess_text, Toast.LENGTH_SHORT).show();

                // 延迟一秒钟关闭当前界面
                Handler handler=new Handler();
                // new Handler() binds to the looper of the thread running this callback and posts
                // finish() after DURATIONTIME, so the toast gets a second on screen before the
                // activity closes.
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        instance.finish();
                    }
                }, DURATIONTIME);
                
            }

            @Override
            public void onReceiveDevReply(List<DevReply> replyList) {
                // Developer replies are only logged; nothing is shown on this screen.
                Log.i(TAG, "onReceiveDevReply");
            }
        };

        // Only a successful send schedules the close; if onSendUserReply never fires, the screen
        // stays open.
        defaultConversation.sync(listener);
    }

    
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
   private View.OnClickListener onClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            //返回
            if(view==title_left_imagebutton){
                // Back arrow: close the screen without sending.
                instance.finish();
            }else if(view==title_right_button){//提交
                // Commit: hide the soft keyboard, then validate and send.
                SoftInputUtil.hideInputMethod(instance);
                sendFeedback();
            }
        }
        
    };
    
    private TextWatcher textWatcher=new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
}
