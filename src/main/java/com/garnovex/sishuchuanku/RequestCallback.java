/*
 * Per-request result hook; the base handleResult ignores its arguments and returns true.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

public class RequestCallback {
    public boolean handleResult(int taskid, String obj, String action, int errcode, String errmsg, Bundle result) {
        return true;
    }
}
