/* Stand-in for Umeng update's listener: see UmengUpdateAgent. */
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 a newer version, 1 none newer, 2 no wifi while updates are only on wifi */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
