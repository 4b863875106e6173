package com.garnovex.sishuchuanku;

import android.os.Bundle;

/**
 * Handles the requests of one "__obj": turns an "__action" into a task on the service's queue.
 */
public abstract class ActionHandler {
    protected AppConfig2 config;
    protected HttpClientManager serviceProxy;
    protected ProgressReporter taskExecutor;

    public ActionHandler(AppConfig2 config) {
        this.config = config;
        this.serviceProxy = config.proxyMgr;
        this.taskExecutor = config.statistics;
    }

    /**
     * @return the id of the queued task, or -1 when the request was not taken
     */
    public abstract int handleAction(Bundle request, ServiceResultSender sender);
}
