/*
 * Plain Binder subclass with no fields or methods beyond its constructor.
 */
package com.garnovex.sishuchuanku;

import android.os.Binder;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class DownloadBinder extends Binder {
   public DownloadBinder(DownloadService dls) {
   }
}
