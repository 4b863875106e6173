/*
 * Shared holder passed to action handlers and managers. It carries the context, the service
 * components assigned by other code, a data-connected flag, and screen metrics read once in the
 * constructor. The metric getters and initScreenMetrics are synchronized; the dataConnected field
 * is not.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;

public final class ServiceEnv {
    public Context context = null;
    public DataConnectionMgr dataConnectionMgr = null;
    public BkServiceProxy serviceProxy = null;
    public DownloadManager downloadManager = null;
    public TaskQueue taskQueue = null;
    public HttpClientManager httpClientManager = null;
    public FlowStatManager flowStatManager = null;
    public boolean dataConnected = false;
    /**
     * These defaults of 320x240 and density 1.0 are replaced by initScreenMetrics during
     * construction.
     */
    private int screenWidth = 320;
    private int screenHeight = 240;
    private float density = 1.0F;

    public ServiceEnv(Context context) {
        this.context = context;
        initScreenMetrics();
    }

    private synchronized void initScreenMetrics() {
        this.screenWidth = DownloadProgressListener.getScreenWidth(this.context, true);
        this.screenHeight = DownloadProgressListener.getScreenHeight(this.context, true);
        this.density = DownloadProgressListener.getDensity(this.context);
    }

    public final synchronized int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * Setting false also closes the data connection when a manager is set. Setting true only
     * records the flag.
     */
    public final void setDataConnected(boolean connected) {
        this.dataConnected = connected;
        if (!connected && this.dataConnectionMgr != null) {
            this.dataConnectionMgr.closeDataConnection();
        }
    }

    public final synchronized int getScreenHeight() {
        return this.screenHeight;
    }

    public final synchronized float getDensity() {
        return this.density;
    }

    public final synchronized void touch() {
        System.currentTimeMillis();
    }
}
