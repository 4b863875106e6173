/*
 * Broadcast receiver tied to one DownloadService: every intent it receives, whatever its action or
 * extras, makes the service show its warning toast.
 */
package com.garnovex.sishuchuanku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class DownloadReceiver extends BroadcastReceiver {
   private DownloadService service;

   public DownloadReceiver(DownloadService dls) {
      service = dls;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
		DownloadService.showWarningToast(service);
   }
}
