/*
 * When run, it stops the service if hasCallbacks returns false, and otherwise does nothing.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.BkService;

public final class StopIfIdleTask implements Runnable {
    private BkService service;

    public StopIfIdleTask(BkService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (!this.service.hasCallbacks()) {
            this.service.stopSelf();
        }
    }
}
