/*
 * Builds the dispatch table from obj name to ExtIfc, the handler that reads it, and the shared env
 * that both ifcs are constructed with.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.os.Handler;

import java.util.Map;
import java.util.TreeMap;

public final class ExtIfcCore {
    public LocalExtIfcEnv env = null;
    Map ifcMap;
    public Handler handler;

    public ExtIfcCore(Activity activity, ServiceHelper serviceHelper) {
        ifcMap = new TreeMap<String, ExtIfc>();
        handler = new CoreHandler(this);
        // env must exist before the ifcs below, since each takes it at construction.
        env = new LocalExtIfcEnv(activity, serviceHelper, this);
        ifcMap.put("ui", new UiExtIfc(env));
        ifcMap.put("sys", new SysExtIfc(env));
        ifcMap.put("plugin", null);
    }
}
