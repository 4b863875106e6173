/*
 * Dialog button listener that calls the navigation activity's skipToInstallApk on a click,
 * whichever button was pressed.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class InstallApkClickListener implements DialogInterface.OnClickListener {
    final NavigationFrameActivity activity;
    public InstallApkClickListener(NavigationFrameActivity activity){
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        activity.skipToInstallApk();
    }
}
