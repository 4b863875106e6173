/*
 * Accumulates byte counts for data traffic. addBytes adds to a running total. addFlow does the
 * same and also keeps a per-name total in flowByName, using "book" when the name is null or empty.
 * Both methods are synchronized, and addFlow may call addBytes while holding the lock because Java
 * monitors are reentrant. Negative sizes are logged and ignored.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlowStatManager {
    Context context;
    private Map flowByName = new HashMap();
    long lastUploadTime = -1L;
    volatile int uploadStatus = -1;
    public long totalBytes = 0L;

    public FlowStatManager(ServiceEnv conf) {
        new Object();
        new FlowUploadListener(this);
        context = conf.context;
    }

    public final synchronized void addBytes(long size) {
        if (size < 0L) {
            Log.e("FlowStatMgr", "Invalid param. value=" + size);
        } else {
            totalBytes += size;
        }

    }

    public final synchronized void addFlow(String name, long size, String userId) {
        if (size < 0L) {
            Log.e("FlowStatMgr", "Invalid param: name=" + name + ", bytes=" + size);
        } else {
            addBytes(size);
            String key = "book";
            if (name != null && name.length() > 0) {
                key = name;
            }

            Long count = (Long)flowByName.get(key);
            if (count != null) {
                count = new Long(count.longValue() + size);
            } else {
                count = new Long(size);
            }

            flowByName.put(key, count);
        }

    }
}
