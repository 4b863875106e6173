/*
 * Binder stub that turns remote calls into calls on BkService and its managers. Requests go to
 * dispatchFromService, batch and single downloads go to the download manager, and info reads and
 * writes go to getInfo and setInfo. Cancels are routed by id range. Callback registration keeps
 * two views in step: the RemoteCallbackList, and an id-to-callback map whose ids come from the
 * service's nextCallbackId. Both the id allocation and its removal run while holding the map's
 * lock.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.util.Log;

import com.garnovex.sishuchuanku.service.BkService;

import java.util.Map;
import java.util.Set;

public final class BkServiceBinder extends IBkServiceStub {
    private BkService service;

    public BkServiceBinder(BkService service) {
        this.service = service;
    }

    @Override
    public final int execute(Bundle request, int callbackId) {
        return BkService.dispatchFromService(this.service, request, null, callbackId);
    }

    /**
     * A null callback is left out of remoteCallbacks, but it still gets an id and is stored as a
     * null value in the map.
     */
    @Override
    public final int registerCallback(IBkServiceCallback callback) {
        int callbackId;
        if (callback != null) {
            this.service.remoteCallbacks.register(callback);
        }
        // The read and the increment of nextCallbackId happen under the map's lock, so two
        // concurrent registrations never get the same id.
        synchronized (this.service.callbacksById) {
            callbackId = this.service.nextCallbackId;
            this.service.callbacksById.put(new Integer(callbackId), callback);
            this.service.nextCallbackId++;
        }
        return callbackId;
    }

    @Override
    public final int addBook(String urlPattern, String destinationPattern, int startIndex, int endIndex, int digits, boolean resume, boolean reportProgress, boolean reportEachItem, int callbackId, String flowTag) {
        return this.service.downloadManager.executeSync(urlPattern, destinationPattern, startIndex, endIndex, digits, resume, reportProgress, reportEachItem, callbackId, flowTag, false);
    }

    @Override
    public final int startTask(String url, String destination, boolean resume, boolean reportProgress, int callbackId, String flowTag) {
        return this.service.downloadManager.download(url, destination, resume, reportProgress, callbackId, flowTag, false);
    }

    @Override
    public final Bundle queryInfo(String serviceName) {
        return this.service.getInfo(serviceName);
    }

    @Override
    public final void cancelTask(int taskID) {
        // Routes by id range: TaskIdCounter's range goes to the task queue and
        // RequestIdCounter's range to the download manager. Ids outside both are ignored.
        if (taskID >= BkService.getTaskCodeBase() && taskID <= BkService.getTaskCodeMax()) {
            this.service.taskQueue.cancel(taskID);
        } else if (taskID >= BkService.getDownloadCodeBase() && taskID <= BkService.getDownloadCodeMax()) {
            this.service.downloadManager.cancel(taskID);
        }
    }

    @Override
    public final boolean checkState(String code, String params) {
        boolean ret = false;
        try {
            ret = this.service.setInfo(code, params);
        } catch (Exception e) {
            Log.e("BkService", "exception", e);
        }
        return ret;
    }

    @Override
    public final void unregisterCallback(IBkServiceCallback callback) {
        // If nothing matches, id stays null and the map is left unchanged.
        Integer id = null;
        if (callback != null) {
            this.service.remoteCallbacks.unregister(callback);
        }
        synchronized (this.service.callbacksById) {
            for (Map.Entry entry : (Set<Map.Entry>) this.service.callbacksById.entrySet()) {
                // Matches by binder, as a remote caller's callback comes as a new proxy on every
                // call. If several ids map to this callback, only the last one found is removed.
                IBkServiceCallback value = (IBkServiceCallback) entry.getValue();
                if (value == callback || value != null && callback != null && value.asBinder() == callback.asBinder()) {
                    id = (Integer) entry.getKey();
                }
            }
            if (id != null) {
                this.service.callbacksById.remove(id);
            }
        }
    }
}
