/*
 * Stand-in for Umeng feedback's conversation, kept on the device: the user's replies are stored with
 * a sent flag; sync hands those not yet sent to onSendUserReply and marks them sent. No developer
 * replies can arrive here.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final SharedPreferences store;

    public Conversation(SharedPreferences store) {
        this.store = store;
    }

    public void addUserReply(String content) {
        JSONArray replies = load();
        try {
            replies.put(new JSONObject().put("content", content).put("sent", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save(replies);
    }

    public void sync(SyncListener listener) {
        JSONArray replies = load();
        List<Reply> sent = new ArrayList<Reply>();
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            if (!reply.optBoolean("sent")) {
                sent.add(new Reply(reply.optString("content")));
                try {
                    reply.put("sent", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Replies are only marked sent in local storage and nothing goes over the network, unlike
        // Umeng's sync, which uploads them to its feedback service.
        save(replies);
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(new ArrayList<DevReply>());
    }

    private JSONArray load() {
        try {
            return new JSONArray(store.getString("conversation", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray replies) {
        store.edit().putString("conversation", replies.toString()).commit();
    }
}
