/*
 * Request callback that passes only the result Bundle on to the activity's onServiceCallback. It
 * ignores the task id and error fields and always returns true.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

import com.garnovex.sishuchuanku.loginclient.BasicActivity;

public final class ServiceCallbackAdapter extends RequestCallback {
    private BasicActivity activity;

    public ServiceCallbackAdapter(BasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleResult(int taskId, String obj, String action, int errcode, String errmsg, Bundle result) {
        activity.onServiceCallback(result);
        return true;
    }
}
