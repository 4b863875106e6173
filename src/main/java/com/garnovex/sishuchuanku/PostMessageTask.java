/*
 * Runnable that sends an empty message with code 25 to the reading activity's mHander handler when
 * it runs.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class PostMessageTask implements Runnable {
    final ReadBookContentActivity activity;
    public PostMessageTask(ReadBookContentActivity activity){
        super();
        this.activity = activity;
    }
    public final void run() {
        activity.mHander.sendEmptyMessage(25);
    }
}
