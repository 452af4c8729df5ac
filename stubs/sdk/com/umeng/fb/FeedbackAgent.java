/*
 * Stand-in for Umeng feedback, which can't be had here: the conversation and the user info are kept
 * on the device, in the SharedPreferences file "umeng_feedback".
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

    private final SharedPreferences store;

    public FeedbackAgent(Context context) {
        store = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return new Conversation(store);
    }

    public UserInfo getUserInfo() {
        String saved = store.getString("user_info", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Map<String, String> contact = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                contact.put(key, json.getString(key));
            }
            UserInfo info = new UserInfo();
            info.setContact(contact);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setUserInfo(UserInfo info) {
        store.edit().putString("user_info", new JSONObject(info.getContact()).toString()).commit();
    }
}
