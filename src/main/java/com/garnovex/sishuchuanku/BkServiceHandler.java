/*
 * Runs on the service's handler thread. A message with what 1 and a data bundle is passed to
 * notifyCallback, with arg1 as the callback id. Other messages are dropped, and anything thrown is
 * logged rather than propagated.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnovex.sishuchuanku.service.BkService;

public final class BkServiceHandler extends Handler {
    private BkService service;

    public BkServiceHandler(BkService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            if (message != null) {
                switch (message.what) {
                    // Case 1 falls through into default, whose return ends the method on both
                    // paths.
                    case 1:
                        if (message.getData() != null) {
                            this.service.notifyCallback(message.getData(), message.arg1);
                        }
                    default:
                        return;
                }
            }
        } catch (Throwable e) {
            Log.e("BkService", "Exception", e);
        }
    }
}
