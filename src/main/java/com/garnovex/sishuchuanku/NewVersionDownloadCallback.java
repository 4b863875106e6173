/*
 * Follows the new-version APK download and mirrors it in the service's notification. Progress
 * notices, refreshed at most once a second unless the download is complete, become a clamped
 * percentage in the progress bar and text. On completion, an install intent for the saved APK is
 * attached to the notification and success goes to the APK callback. An error in either phase
 * reports failure to that callback when it is set.
 */
package com.garnovex.sishuchuanku;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnovex.sishuchuanku.service.DownloadService;

import java.util.Date;

public final class NewVersionDownloadCallback extends IBkServiceCallbackStub {
   private DownloadService service;
   /**
    * Time of the last notification refresh, used for the one-second throttle.
    */
   private long lastUpdateTime = 0L;

   public NewVersionDownloadCallback(DownloadService dls) {
      service = dls;
   }

   @Override
   public final void onResult(Bundle result) {
      if (result != null) {
         String action = result.getString("__action");
         int code = result.getInt("errcode", 0);
         if (action.equalsIgnoreCase("download_progress_ntf")) {
            if (code != 0) {
               DownloadService.getLogger().error("download book logo failed!");
               if (DownloadService.getApkCallback(service) != null) {
                  DownloadService.getApkCallback(service).saveDownloadStatus(false);
               }
            } else {
               int current = result.getInt("current_size");
               int total = result.getInt("total_size");
               if (DownloadService.getApkCallback(service) != null) {
                  long now = (new Date()).getTime();
                  // A finished download always refreshes, so the notification shows its final
                  // value even within a second of the last update.
                  if (current >= total || now - lastUpdateTime > 1000L) {
                     lastUpdateTime = now;
                     // A total not yet known counts as 0%.
                     long percent = total > 0 ? 100L * current / total : 0L;
                     // Example: current 2500000 of total 10000000 gives 25. Because 100L makes the
                     // multiply long, 100*current cannot overflow int. Clamping keeps the bar
                     // within 0..100.
                     if (percent < 0L) {
                        percent = 0L;
                     }

                     if (percent > 100L) {
                        percent = 100L;
                     }

                     DownloadService.getNotificationView(service).setProgressBar(R.id.notification_progress, 100, (int)percent, false);
                     DownloadService.getNotificationView(service).setTextViewText(R.id.notification_percent, percent + "%");
                     DownloadService.getNotificationView(service).setTextViewText(R.id.notification_size, FormatUtils.formatSize(total));
                     // The view and intent are reattached before notify so that the posted
                     // notification carries the updated view.
                     DownloadService.getNotification(service).contentView = DownloadService.getNotificationView(service);
                     DownloadService.getNotification(service).contentIntent = DownloadService.getPendingIntentOf(service);
                     // notificationIdBase is used for both progress and completion, so the
                     // completion notice replaces the progress notice.
                     DownloadService.getNotificationManager(service).notify(service.notificationIdBase, DownloadService.getNotification(service));
                  }
               }
            }
         } else if (action.equalsIgnoreCase("mt_download")) {
            if (code != 0) {
               DownloadService.getLogger().error("download new version apk failed!");
               if (DownloadService.getApkCallback(service) != null) {
                  DownloadService.getApkCallback(service).saveDownloadStatus(false);
               }
            } else if (DownloadService.getApkCallback(service) != null) {
               String path = BookUrlPaths.mkNewVersionApkPath();
               Intent install = new Intent("android.intent.action.VIEW");
               install.addCategory("android.intent.category.DEFAULT");
               // The install intent targets the path from mkNewVersionApkPath with the package
               // archive MIME type. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
               // started from a service context.
               install.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
               install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               DownloadService.setPendingIntent(service, PendingIntent.getActivity(service, 0, install, 0));
               DownloadService.getNotification(service).contentIntent = DownloadService.getPendingIntentOf(service);
               DownloadService.getNotification(service).icon = android.R.drawable.stat_sys_download_done;
               DownloadService.getNotificationManager(service).notify(service.notificationIdBase, DownloadService.getNotification(service));
               DownloadService.getApkCallback(service).saveDownloadStatus(true);
            }
         }
      }

   }
}
