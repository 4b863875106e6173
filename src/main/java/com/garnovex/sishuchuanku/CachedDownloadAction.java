/*
 * Handles the "cached_download" action. It builds a CachedDownloadTask from the bundle's url, uri,
 * flowtag and always_recheck values and attaches the HTTP client manager. It then submits the task
 * to the executor at a clamped priority and returns the executor's result. Any other action is
 * logged and returns -1.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class CachedDownloadAction extends ActionHandler {
    public CachedDownloadAction(ServiceEnv config) {
        super(config);
    }

    @Override
    public final int handleAction(Bundle request, ServiceResultSender sender) {
        int i;
        Context context = this.config.context;
        String action = request.getString("__action");
        if ("cached_download".equals(action)) {
            String url = request.getString("url");
            String filePath = request.getString("uri");
            // The priority defaults to 3 when the bundle has none.
            i = request.getInt("priority", 3);
            boolean always_recheck = request.getBoolean("always_recheck", false);
            String flowtag = request.getString("flowtag");
            // Clamp the priority into 1..5
            if (i <= 0 || i > 5) {
                // For example, 0 becomes max(min(0,5),1) = 1, and 9 becomes max(5,1) = 5.
                i = Math.max(Math.min(i, 5), 1);
            }
            CachedDownloadTask task = new CachedDownloadTask(context, sender, url, filePath);
            task.networkSession = this.httpClientManager;
            task.setFlowTag(flowtag);
            task.alwaysRecheck = always_recheck;
            i = this.taskExecutor.submit(task, i);
        } else {
            Log.e("ActionNetwork", "Unrecognized action. action: " + action);
            i = -1;
        }
        return i;
    }
}
