/*
 * Connection callback for the download service's binding to the book service: a connected binder
 * is wrapped by IBkServiceStub.asInterface and given to DownloadService.setBkService, and a
 * disconnect passes null in its place.
 */
package com.garnovex.sishuchuanku;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class BkServiceConnection implements ServiceConnection {
    private DownloadService service;

    public BkServiceConnection(DownloadService dls) {
        service = dls;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder bnd) {
        DownloadService.setBkService(service, IBkServiceStub.asInterface(bnd));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        DownloadService.setBkService(service, null);
    }
}
