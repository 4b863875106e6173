/*
 * Runnable that builds one chapter's download URL and save location from its book and chapter ids,
 * then starts a download through the service's task engine.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class ServiceChapterDownloadTask implements Runnable {
   private DownloadService service;
   private String bookId;
   private String chapterId;

   public ServiceChapterDownloadTask(DownloadService service, String bookId, String chapterId) {
      this.service = service;
      this.bookId = bookId;
      this.chapterId = chapterId;
   }

   @Override
   public final void run() {
      String url = BookUrlPaths.getHost(service.getApplicationContext()) + BookUrlPaths.mkDownloadChapterUrl(bookId, chapterId);
      String toUri = BookUrlPaths.mkSaveChapterUri(bookId, chapterId);

      try {
         // Registered first because startTask needs the callback id it returns.
         int callbackId = DownloadService.getBkServiceOf(service).registerCallback(DownloadService.getChapterCallback(service));
         int ret = DownloadService.getBkServiceOf(service).startTask(url, toUri, false, false, callbackId, (String)null);
         // Only a negative result counts as a failed start; it is logged and not retried.
         if (ret < 0) {
            DownloadService.getLogger().error("Failed to download logo task, bookId: " + bookId);
         }
      } catch (Exception e) {
         // Any exception is printed and swallowed, so run always returns normally.
         e.printStackTrace();
      }

   }
}
