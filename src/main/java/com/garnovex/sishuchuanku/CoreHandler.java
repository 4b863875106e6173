/*
 * Reads the "obj" and "act" strings from a message's data Bundle and hands the whole Bundle to the
 * ExtIfc registered under obj in the owning core's ifcMap.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CoreHandler extends Handler {
    private ExtIfcCore owner;

    CoreHandler(ExtIfcCore owner) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // every invoke runs on that thread.
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        String obj = data.getString("obj");
        String act = data.getString("act");
        // Missing or empty obj or act, or an obj whose map entry is null, as "plugin" is, is only
        // logged; the string that invoke returns is dropped here.
        if (obj != null && obj.length() > 0 && act != null && act.length() > 0) {
            ExtIfc handler = (ExtIfc)owner.ifcMap.get(obj);
            if (handler == null) {
                Log.e("LocalExtIfcCore", "Can't find local ifc, obj=" + obj);
            } else {
                handler.invoke(data);
            }
        } else {
            Log.e("LocalExtIfcCore", "Invalid param: obj=" + obj + ",act=" + act);
        }

    }
}
