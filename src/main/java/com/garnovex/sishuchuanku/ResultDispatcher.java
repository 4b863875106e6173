/*
 * Receives result Bundles from the book service and routes them. While the helper's activity is
 * showing, system notices (sys/ntf) become toasts, and version checks may offer an update. Both
 * are consumed there and never reach the callbacks. For other results, account errors can open a
 * login screen or send a network-failure notice. The callback registered for the task id in
 * pendingCallbacks then handles the result and its entry is removed; the helper's general callback
 * is used only when no per-task callback existed.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

final class ResultDispatcher extends IBkServiceCallbackStub {
    private ServiceHelper helper;

    ResultDispatcher(ServiceHelper serviceHelper) {
        this.helper = serviceHelper;
    }

    @Override
    public final void onResult(Bundle result) {
        // A missing taskid reads as 0.
        int taskid = result.getInt("taskid");
        String obj = result.getString("__obj");
        String action = result.getString("__action");
        int errcode = result.getInt("errcode", 0);
        String errmsg = result.getString("errmsg");
        Integer taskKey = new Integer(taskid);
        // With no activity, or a paused one, every result, notices included, goes straight to the
        // callbacks.
        if (this.helper.activity != null && !this.helper.activity.isPaused()) {
            boolean handled = false;
            if ("sys".equals(obj) && "ntf".equals(action)) {
                // Code 1 shows the opening-network toast, and code 2 shows a toast only when
                // errcode is non-zero. Any other code shows errmsg as it is.
                switch (result.getInt("ntfcode", -1)) {
                    case 1:
                        helper.showToast(R.string.msg_opening_network, null, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        if (errcode != 0) {
                            helper.showToast(R.string.msg_network_failed, StringUtil.buildErrorMessage(errcode, errmsg, null), Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        Toast.makeText(helper.activity, errmsg, Toast.LENGTH_SHORT).show();
                        break;
                }
                handled = true;
            } else {
                if ("sys".equals(obj) && "checkversion".equals(action)) {
                    if (errcode == 0) {
                        String currentVersion = DownloadProgressListener.getVersionName(helper.activity.getApplicationContext());
                        String version = result.getString("version");
                        String url = result.getString("url");
                        // An update is offered only when both url and version are non-empty and
                        // version compares above the installed one.
                        if (url != null && url.length() > 0 && version != null && version.length() > 0
                                && StringUtil.compareVersion(version, currentVersion) > 0) {
                            String text = StringUtil.replaceFirst(helper.activity.getResources().getString(R.string.msg_new_version), "{0}", version);
                            ServiceResultSender.showConfirm(helper.activity, text, new UpdateDownloadListener(helper, url), null);
                        }
                    }
                    handled = true;
                } else if ("user".equals(obj)) {
                    "action_sys_ntf_networkfailed".equalsIgnoreCase(action);
                }
                if (helper.handleAccountErrors) {
                    if (-2 == errcode) {
                        // Not logged in: open the activation or login screen depending on the account state
                        Activity activity = helper.activity;
                        String state = ConfStore.getConfValue(activity.getContentResolver(), "account", "state");
                        Intent intent;
                        // A missing or empty state counts as 0 and opens the login screen; only
                        // state 1 opens activation. The result returns to the activity with
                        // request code 911.
                        switch (state != null && state.length() > 0 ? Integer.parseInt(state) : 0) {
                            case 1:
                                intent = new Intent("com.garnovex.action.loginclient.RegActivate", ConfStore.CONF_URI);
                                break;
                            default:
                                intent = new Intent("com.garnovex.action.loginclient.Login", ConfStore.CONF_URI);
                                break;
                        }
                        if (intent != null) {
                            intent.putExtra("autologin", true);
                            activity.startActivityForResult(intent, 911);
                        }
                    } else if (errcode != 0) {
                        Log.e("BkServiceHelper", StringUtil.buildErrorMessage(errcode, errmsg, null));
                        // Besides the log, -3 also sends a network-failure notice for the failed
                        // URL.
                        if (-3 == errcode) {
                            helper.sendNetworkFailedNotice(result.getString("url"));
                        }
                    }
                }
            }
            if (handled) {
                return;
            }
        }
        RequestCallback callback;
        // The lookup and the removal each hold the lock, but the callback runs outside it; the
        // entry is removed after the call, so a later result with the same task id falls to the
        // general callback.
        synchronized (this.helper.pendingCallbacks) {
            callback = (RequestCallback) this.helper.pendingCallbacks.get(taskKey);
        }
        if (callback != null) {
            callback.handleResult(taskid, obj, action, errcode, errmsg, result);
        }
        synchronized (this.helper.pendingCallbacks) {
            this.helper.pendingCallbacks.remove(taskKey);
        }
        // The general callback runs only when no per-task callback was registered.
        if (callback == null && this.helper.callback != null) {
            this.helper.callback.handleResult(taskid, obj, action, errcode, errmsg, result);
        }
    }
}
