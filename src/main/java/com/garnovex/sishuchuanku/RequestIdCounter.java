package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.BkService;

public final class RequestIdCounter implements Sizeable {
    private int counter = BkService.getDownloadCodeBase();

    public RequestIdCounter(BkService service) {
    }

    /**
     * Returns successive ids from the download base + 1 up to the upload base, then wraps to the
     * download base itself.
     */
    @Override
    public final synchronized int size() {
        this.counter++;
        if (this.counter > BkService.getUploadCodeBase()) {
            this.counter = BkService.getDownloadCodeBase();
        }
        return this.counter;
    }
}
