package com.garnovex.sishuchuanku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnovex.sishuchuanku.service.DownloadService;

/**
 * Storage card broadcasts for the download service. Only removal is reported; after a mount the
 * save paths find the card again by themselves.
 */
public final class MediaEjectReceiver extends BroadcastReceiver {
   private DownloadService service;

   public MediaEjectReceiver(DownloadService dls) {
      service = dls;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
         DownloadService.showErrorToast(service);
      }
   }
}
