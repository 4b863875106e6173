package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.net.Uri;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

/**
 * OK button of the "new version" dialog: starts the notified APK download of url, as
 * ApkDownloadClickListener does. The bookshelf's apkCallback offers the install when done.
 */
public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    final ServiceHelper helper;
    final String url;

    public UpdateDownloadListener(ServiceHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    public final void onClick(DialogInterface dialog, int which) {
        XmlParser apkCallback = null;
        if (helper.activity instanceof NavigationFrameActivity) {
            apkCallback = ((NavigationFrameActivity) helper.activity).apkCallback;
        }
        DownloadService.getInstance().startNotifiedDownload(url, apkCallback, Uri.parse(url).getLastPathSegment());
    }
}
