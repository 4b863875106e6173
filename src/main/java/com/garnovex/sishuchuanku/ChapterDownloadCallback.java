/*
 * Logs each chapter-download result as success when the Bundle's errcode is 0, which is also the
 * value used when the key is missing, and as failure otherwise; a null Bundle is ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class ChapterDownloadCallback extends IBkServiceCallbackStub {
   public ChapterDownloadCallback(DownloadService dls) {
   }

   @Override
   public final void onResult(Bundle result) {
      if (result != null) {
         result.getString("__action");
         int code = result.getInt("errcode", 0);
         if (code != 0) {
            DownloadService.getLogger().error("download book chapter failed!");
         } else {
            DownloadService.getLogger().info("download book chapter ok!");
         }
      }

   }
}
