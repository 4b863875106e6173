/*
 * Builds and starts the logo download for one book. The URL is the host plus an icon request sized
 * by the screen, and the target is a file URI under the logo directory named after the book id.
 * The service's logo callback is registered with the backend so that it receives the result.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class LogoDownloadTask implements Runnable {
   private DownloadService service;
   private String bookId;

   public LogoDownloadTask(DownloadService service, String bookId) {
      this.service = service;
      this.bookId = bookId;
   }

   @Override
   public final void run() {
      String url = "" + BookUrlPaths.getHost(service.getApplicationContext());
      String book = bookId;
      int width = DownloadProgressListener.getScreenWidth(service, false);
      int height = DownloadProgressListener.getScreenHeight(service, false);
      // larger screens get the bigger logo
      boolean largeScreen = (width > height ? width : height) > 480;
      String segment;
      if (book == null) {
         segment = null;
         Log.v("BookConst", "[mkDownloadLogoUrl] Invalid param, bookId: " + book);
      } else {
         // Example: a 480x800 screen has a longer side of 800, which is over 480, so it requests
         // 100x124; a 320x480 screen requests 66x82.
         segment = largeScreen ? "/book/front/icon.action?width=100&height=124&id=" + book : "/book/front/icon.action?width=66&height=82&id=" + book;
      }

      url = url + segment;
      book = bookId;
      if (book == null) {
         segment = null;
         Log.v("BookConst", "[mkSaveLogoUri] Invalid param, bookId: " + book);
      } else {
         segment = BookUrlPaths.getLogoFilePath() + book + ".png";
         segment = "file://" + segment;
      }

      String saveUri = segment;

      try {
         int callbackId = DownloadService.getBkServiceOf(service).registerCallback(DownloadService.getLogoCallback(service));
         int ret = DownloadService.getBkServiceOf(service).startTask(url, saveUri, false, false, callbackId, (String)null);
         if (ret < 0) {
            DownloadService.getLogger().error("Failed to download logo task, bookId: " + bookId);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
