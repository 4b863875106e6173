/*
 * Handler that turns download messages into long toasts. msg.obj holds a book name, with null or
 * empty turned into "", and msg.what picks the suffix string: 9 failed, 10 complete, 12 book
 * ready. Other codes are ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class ToastHandler extends Handler {
   private DownloadService service;

   public ToastHandler(DownloadService service) {
      this.service = service;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // msg.obj must be a String or null, since any other type throws ClassCastException here.
      String name = (String)msg.obj;
      if (name == null || name.length() <= 0) {
         name = "";
      }

      switch(msg.what) {
      case 9:
         name = name + service.getString(R.string.toast_download_failed);
         Toast.makeText(service, name, Toast.LENGTH_LONG).show();
         break;
      case 10:
         name = name + service.getString(R.string.toast_download_complete);
         Toast.makeText(service, name, Toast.LENGTH_LONG).show();
         break;
      case 12:
         name = name + service.getString(R.string.toast_book_ready);
         Toast.makeText(service, name, Toast.LENGTH_LONG).show();
         break;
      default:
         break;
      }

   }
}
