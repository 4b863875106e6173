package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class ToastHandler extends Handler {
   private DownloadService service;

   public ToastHandler(DownloadService dls) {
      service = dls;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      String name = (String)msg.obj;
      if (name == null || name.length() <= 0) {
         name = "";
      }

      switch(msg.what) {
      case 9:
         name = name + service.getString(2131165295);
         Toast.makeText(service, name, 1).show();
         break;
      case 10:
         name = name + service.getString(2131165312);
         Toast.makeText(service, name, 1).show();
         break;
      case 12:
         name = name + service.getString(2131165313);
         Toast.makeText(service, name, 1).show();
         break;
      default:
         break;
      }

   }
}
