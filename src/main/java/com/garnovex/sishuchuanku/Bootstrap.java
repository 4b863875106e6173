/*
 * The constructor only creates a CacheIndex and keeps no reference to it. The ready flag starts
 * false.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;

public final class Bootstrap {
    public volatile boolean ready = false;

    public Bootstrap(ServiceEnv config) {
        Context context = config.context;
        new CacheIndex();
    }
}
