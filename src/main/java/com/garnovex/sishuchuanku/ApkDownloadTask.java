/*
 * Starts the download of a new application package on a worker thread. It waits one second,
 * registers the service's new-version callback with the download backend, and then starts a task
 * that writes newVersion.apk under the save directory.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class ApkDownloadTask implements Runnable {
   private DownloadService service;
   private String url;

   public ApkDownloadTask(DownloadService service, String downVersionUrl) {
      this.service = service;
      url = downVersionUrl;
   }

   @Override
   public final void run() {
      try {
         Thread.sleep(1000L);
         String path = BookUrlPaths.getSaveFilePath() + "/newVersion.apk";
         String toUri = "file://" + path;
         int callbackId = DownloadService.getBkServiceOf(service).registerCallback(DownloadService.getNewVersionCallback(service));
         int ret = DownloadService.getBkServiceOf(service).startTask(url, toUri, false, true, callbackId, null);
         // A negative return means the backend refused the task, so the APK callback, when set,
         // records the download as failed.
         if (ret < 0) {
            DownloadService.getLogger().error("Failed to download apk task, downVersionUrl: " + url);
            if (DownloadService.getApkCallback(service) != null) {
               DownloadService.getApkCallback(service).saveDownloadStatus(false);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
