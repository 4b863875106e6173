package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.BkService;

public final class TaskIdCounter implements IdCounter {
    private int counter = BkService.getTaskCodeBase();

    public TaskIdCounter(BkService service) {
    }

    /**
     * Returns successive ids from the task code base + 1 up to the task code max, then wraps to the
     * task code base itself.
     */
    @Override
    public final synchronized int nextId() {
        this.counter++;
        if (this.counter > BkService.getTaskCodeMax()) {
            this.counter = BkService.getTaskCodeBase();
        }
        return this.counter;
    }
}
