package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.BkService;

public final class RequestIdCounter implements IdCounter {
    private int counter = BkService.getDownloadCodeBase();

    public RequestIdCounter(BkService service) {
    }

    /**
     * Returns successive ids from the download code base + 1 up to the download code max, then wraps to the
     * download base itself.
     */
    @Override
    public final synchronized int nextId() {
        this.counter++;
        if (this.counter > BkService.getDownloadCodeMax()) {
            this.counter = BkService.getDownloadCodeBase();
        }
        return this.counter;
    }
}
