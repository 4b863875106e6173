/*
 * Wraps an OpenDataConnectionIfc created from the AppConfig SDK level, OMS flag and access point
 * name, and tracks whether a connection is open. Opening starts the connection, asks the service
 * to check for updates, stores the connect time in AppConfig and marks the ServiceEnv as
 * connected. Closing acts only while connected. reconnect closes and reopens at most once per 30
 * seconds. All three methods synchronize on this manager.
 */
package com.garnovex.sishuchuanku;

import android.os.RemoteCallbackList;
import android.util.Log;

import com.garnovex.sishuchuanku.service.BkService;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public final class DataConnectionMgr {
    /**
     * Starting at -1 makes the first reconnect pass the 30-second check.
     */
    private long lastOpenTime = -1;
    BkService service = null;
    private ServiceEnv config = null;
    public boolean connected = false;
    private OpenDataConnectionIfc.Callback callback = new ServiceDataConnectionCallback(this);
    public OpenDataConnectionIfc dataConnection;
    public final RemoteCallbackList callbacks = new RemoteCallbackList();

    public DataConnectionMgr(BkService service, ServiceEnv config) {
        this.service = service;
        this.config = config;
        AppConfig appConfig = AppConfig.getInstance(service);
        this.dataConnection = OpenDataConnectionIfc.create(this.config.context, appConfig.sdkLevel, appConfig.isOms, this.callback, appConfig.apName);
    }

    public final synchronized void reconnect() {
        long elapsed = System.currentTimeMillis() - this.lastOpenTime;
        // For example, if the last open was 10000 ms ago, it logs that 20000 ms are left and does
        // nothing else.
        if (elapsed < 30000) {
            Log.d("DataConnectionMgr", "Can't re-open data connection too frequently, left: " + (30000 - elapsed));
        } else {
            this.lastOpenTime = System.currentTimeMillis();
            // Closing first clears connected, so the open call below gets past its guard.
            closeDataConnection();
            openDataConnection();
        }
    }

    public final synchronized void openDataConnection() {
        if (!this.connected) {
            // The flag is set before the open call, so repeated calls are no-ops until
            // closeDataConnection clears it.
            this.connected = true;
            this.dataConnection.openDataConnection();
            this.service.checkUpdates();
            AppConfig config = AppConfig.getInstance(this.service);
            config.lastNetworkConnectTs = System.currentTimeMillis();
            config.save(this.service.getContentResolver());
            this.config.setDataConnected(true);
        }
    }

    public final synchronized void closeDataConnection() {
        if (this.connected) {
            this.dataConnection.closeDataConnection();
            // Closing does not reset ServiceEnv.dataConnected. Only ServiceEnv.setDataConnected
            // changes that flag.
            this.connected = false;
        }
    }
}
