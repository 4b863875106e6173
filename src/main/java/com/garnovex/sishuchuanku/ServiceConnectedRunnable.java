/*
 * Marks the activity's service as connected before calling onServiceConnected, so that callback
 * already sees the flag set.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.loginclient.BasicActivity;

public final class ServiceConnectedRunnable implements Runnable {
    private BasicActivity activity;

    public ServiceConnectedRunnable(BasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.m_bServiceConnected = true;
        activity.onServiceConnected();
    }
}
