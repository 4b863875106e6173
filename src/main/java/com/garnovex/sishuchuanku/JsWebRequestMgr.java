/*
 * Sends JavaScript or page URLs to the env's WebView, holding them in pendingCalls while queueing
 * is set. It also tracks cancelled task ids in a set, guarded by this object's monitor.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class JsWebRequestMgr {
    private LocalExtIfcEnv env = null;
    private Set cancelledIds;
    private boolean queueing;
    private List pendingCalls;

    public JsWebRequestMgr(LocalExtIfcEnv xEnv) {
        cancelledIds = new HashSet();
        queueing = false;
        pendingCalls = new LinkedList();
        env = xEnv;
    }

    public final void enqueueJs(String cb) {
        String newCb = null;
        if (cb != null && cb.length() > 0) {
            // Plain URLs have their host replaced with LocalExtIfcEnv.defaultProxyAddress;
            // "javascript:" URLs go to the WebView unchanged.
            if (!cb.startsWith("javascript:")) {
                newCb = StringUtil.replaceHost(cb, LocalExtIfcEnv.defaultProxyAddress);
            } else {
                newCb = cb;
            }
            // Only the queueing check and the add hold the lock; loadUrl runs after it is
            // released.
            synchronized (this) {
                if (queueing) {
                    Log.d("JSWebRequestMgr", "add call:" + newCb);
                    pendingCalls.add(newCb);
                    return;
                }
            }
            env.getWebView().loadUrl(newCb);
        } else {
            Log.e("JSWebRequestMgr", "Invalid param. cb=" + cb);
        }
    }

    /**
     * Returns true only if the id was in cancelledIds, and removes it, so a second call for the
     * same id returns false.
     */
    public final synchronized boolean cancelCallback(int taskId) {
        boolean flag = false;
        Log.d("JSWebRequestMgr", "cancel " + taskId);
        Integer lId = new Integer(taskId);
        if (cancelledIds.contains(lId)) {
            cancelledIds.remove(lId);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
