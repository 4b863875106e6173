/*
 * On every broadcast it receives, it reloads AppConfig for the service. The intent is not
 * examined.
 */
package com.garnovex.sishuchuanku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnovex.sishuchuanku.service.BkService;

public final class ServiceReceiver extends BroadcastReceiver {
    private BkService service;

    public ServiceReceiver(BkService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppConfig.reload(this.service);
    }
}
