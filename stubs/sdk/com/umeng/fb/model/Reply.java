/* Stand-in for Umeng feedback's reply: its text. */
package com.umeng.fb.model;

public class Reply {
    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
