/*
 * ServiceConnection that publishes the bound binder in NavigationFrameActivity's static
 * serviceBinder field on connect and sets that field to null on disconnect.
 */
package com.garnovex.sishuchuanku;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class DownloadServiceConnection implements ServiceConnection {
    final NavigationFrameActivity activity;

    public DownloadServiceConnection(NavigationFrameActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service returns a DownloadBinder; any other binder type throws
        // ClassCastException here.
        NavigationFrameActivity.serviceBinder = (DownloadBinder) service;
    }

    public final void onServiceDisconnected(ComponentName name) {
        NavigationFrameActivity.serviceBinder = null;
    }
}
