package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.os.Handler;

import java.util.Map;
import java.util.TreeMap;

public final class ExtIfcCore {
    public LocalExtIfcEnv core = null;
    Map ifcMap;
    public Handler handler;

    public ExtIfcCore(Activity activity, ServiceHelper serviceHelper) {
        ifcMap = new TreeMap<String, BundleFormatter>();
        handler = new CoreHandler(this);
        core = new LocalExtIfcEnv(activity, serviceHelper, this);
        ifcMap.put("ui", new UiExtIfc(core));
        ifcMap.put("sys", new SysExtIfc(core));
        ifcMap.put("plugin", null);
    }
}
