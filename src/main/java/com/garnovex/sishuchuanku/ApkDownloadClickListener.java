/*
 * Dialog button listener that starts a notified download of a new application package when
 * clicked. It reads the download URL and callback from the navigation activity at click time and
 * uses the version string given at construction.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

public final class ApkDownloadClickListener implements DialogInterface.OnClickListener {
    final NavigationFrameActivity activity;
    final String apkVersion;
    public ApkDownloadClickListener(NavigationFrameActivity activity, String apkVersion){
        this.activity = activity;
        this.apkVersion = apkVersion;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // The URL and callback are read from the activity at click time, not at construction, so
        // any change made to them after the listener is built is picked up.
        DownloadService.getInstance().startNotifiedDownload(activity.downVersionUrl, activity.apkCallback, apkVersion);
    }
}
