/*
 * Translates events from the data connection library into service actions for one
 * DataConnectionMgr. The start of an open becomes status 1 with the localized opening text, and
 * its end becomes status 2 with the error code and description. Close events keep the base class
 * behaviour. Proxy changes go to the download manager and the HTTP client manager.
 */
package com.garnovex.sishuchuanku;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

import org.apache.http.HttpHost;

final class ServiceDataConnectionCallback extends OpenDataConnectionIfc.Callback {
    private DataConnectionMgr manager;

    ServiceDataConnectionCallback(DataConnectionMgr manager) {
        this.manager = manager;
    }

    @Override
    public final void openDataConnectionBegin() {
        this.manager.service.notifyStatus(1, 0, this.manager.service.getString(R.string.opening_network));
    }

    @Override
    public final void openDataConnectionEnd(int errorCode, String errorDesc) {
        this.manager.service.notifyStatus(2, errorCode, errorDesc);
    }

    @Override
    public final void closeDataConnectionBegin() {
        super.closeDataConnectionBegin();
    }

    @Override
    public final void closeDataConnectionEnd(int errorCode, String errorDesc) {
        super.closeDataConnectionEnd(errorCode, errorDesc);
    }

    @Override
    public final void proxyChanged(boolean enabled, String host, int port) {
        HttpHost httpHost;
        DataConnectionMgr dataConnectionMgr = this.manager;
        // Either manager may still be null, and each one is updated only if present.
        if (dataConnectionMgr.service.downloadManager != null) {
            dataConnectionMgr.service.downloadManager.setProxy(enabled, host, port);
        }
        if (dataConnectionMgr.service.httpClientManager != null) {
            HttpClientManager httpClientMgr = dataConnectionMgr.service.httpClientManager;
            // The proxy is replaced while holding proxyLock, so code that takes the same lock sees
            // either the old host or the new one. Disabling stores null.
            synchronized (httpClientMgr.proxyLock) {
                if (enabled) {
                    httpHost = new HttpHost(host, port, "http");
                } else {
                    httpHost = null;
                }
                httpClientMgr.proxy = httpHost;
            }
        }
    }
}
