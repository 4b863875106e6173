/*
 * Handler that turns message codes into UI actions on the navigation activity. Code 0 refreshes
 * the list and shows a sync-complete toast, 1 shows a sync failure and 17 shows the update-check
 * toast. Code 23 restarts the new-version download and 29 installs it. Any other code is ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class NavigationMessageHandler extends Handler {
    final NavigationFrameActivity activity;

    public NavigationMessageHandler(NavigationFrameActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.viewSelector.refreshListView();
            Toast.makeText(activity.mContext, R.string.sync_book_end, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(activity.mContext, R.string.sync_failed, Toast.LENGTH_LONG).show();
            break;
        case 17:
            Toast.makeText(activity.mContext, R.string.toast_checking_updates, Toast.LENGTH_LONG).show();
            break;
        case 23:
            // The old new-version directory is deleted before the download starts. The message's
            // obj must be a String, or the cast throws.
            BookDbHelper.deleteDirectory(BookUrlPaths.mkNewVersionApkPath());
            activity.downloadNewVersionApk((String) msg.obj);
            break;
        case 29:
            activity.installNewVersionApk(true);
            break;
        default:
            break;
        }
    }
}
