package com.garnovex.sishuchuanku;

import android.os.Bundle;

/**
 * Handles the requests of one "__obj": turns an "__action" into a task on the service's queue.
 */
public abstract class ActionHandler {
    protected ServiceEnv config;
    protected HttpClientManager httpClientManager;
    protected TaskQueue taskExecutor;

    public ActionHandler(ServiceEnv config) {
        this.config = config;
        this.httpClientManager = config.httpClientManager;
        this.taskExecutor = config.taskQueue;
    }

    /**
     * @return the id of the queued task, or -1 when the request was not taken
     */
    public abstract int handleAction(Bundle request, ServiceResultSender sender);
}
