/*
 * Handles book-logo download results. On success, the text after the last "id=" in the result URL
 * is taken as the book id and added to the book logo cache; failures are only logged, and a null
 * Bundle is ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class LogoDownloadCallback extends IBkServiceCallbackStub {
   private DownloadService service;

   public LogoDownloadCallback(DownloadService service) {
      this.service = service;
   }

   @Override
   public final void onResult(Bundle result) {
      if (result != null) {
         result.getString("__action");
         int code = result.getInt("errcode", 0);
         if (code != 0) {
            DownloadService.getLogger().error("download book logo failed!");
         } else {
            DownloadService.getLogger().info("download book logo ok!");
            String url = result.getString("url");
            // Example: a URL ending in "width=66&height=82&id=123" yields the book id "123".
            if (url != null && url.length() > 2 && url.lastIndexOf("id=") > 0) {
               String bookId = url.substring(url.lastIndexOf("id=") + 3, url.length());
               if (bookId != null && bookId.length() > 0) {
                  BookLogoCache.instance(service).addBookLogo(bookId);
               }
            }
         }
      }

   }
}
