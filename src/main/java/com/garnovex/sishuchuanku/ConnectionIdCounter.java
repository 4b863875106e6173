package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.BkService;

public final class ConnectionIdCounter implements Sizeable {
    private int counter = BkService.getDefaultMode();

    public ConnectionIdCounter(BkService service) {
    }

    /**
     * Returns successive ids from the default mode + 1 up to the max code base, then wraps to the
     * default mode itself.
     */
    @Override
    public final synchronized int size() {
        this.counter++;
        if (this.counter > BkService.getMaxCodeBase()) {
            this.counter = BkService.getDefaultMode();
        }
        return this.counter;
    }
}
