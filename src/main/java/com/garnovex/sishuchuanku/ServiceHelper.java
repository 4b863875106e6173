/*
 * Client-side front end to the remote book service. Each public request method packs an "__obj"
 * and "__action" pair, plus its arguments, into a Bundle, and sendRequest hands that Bundle to the
 * service under this client's id. The returned task id then keys the caller's callback in
 * pendingCallbacks until it is cancelled. ServiceConnectionImpl fills in remoteService and
 * clientId on connect, and the bound flag must also be set elsewhere before any request can go
 * out.
 */
package com.garnovex.sishuchuanku;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garnovex.sishuchuanku.loginclient.BasicActivity;

import java.util.Map;
import java.util.TreeMap;

public class ServiceHelper {
    public BasicActivity activity;
    public RequestCallback callback;
    /**
     * This stays -1 until registerCallback returns an id in ServiceConnectionImpl.
     */
    int clientId;
    public Runnable onConnected;
    public boolean handleAccountErrors;
    public boolean bound;
    public IBkService remoteService;
    /**
     * Maps task id to RequestCallback. Every access is synchronized on the map itself, because
     * results can arrive on other threads.
     */
    Map pendingCallbacks;
    public ServiceConnection connection;
    public IBkServiceCallback callbackStub;

    public ServiceHelper() {
    }

    public ServiceHelper(BasicActivity owner) {
        activity = null;
        callback = null;
        clientId = -1;
        onConnected = null;
        handleAccountErrors = false;
        bound = false;
        remoteService = null;
        pendingCallbacks = new TreeMap();
        connection = new ServiceConnectionImpl(this);
        callbackStub = new ResultDispatcher(this);
        activity = owner;
    }

    /**
     * Both checks are required, because the bound flag and the remote interface are set at
     * different points in time.
     */
    private boolean isServiceBound()
    {
        return bound && remoteService != null;
    }
    
    public final int startMtDownload(String url, String uri, boolean resumeLastDownload, 
            boolean doProgressCall, String flowTag, RequestCallback callback)
    {
        Bundle params = new Bundle(7);
        params.putString("__obj", "network");
        params.putString("__action", "mt_download");
        params.putString("url", url);
        params.putString("uri", uri);
        params.putBoolean("resume_last_download", resumeLastDownload);
        params.putBoolean("do_progress_call", doProgressCall);
        params.putString("flowtag", flowTag);
        return sendRequest(params, callback);
    }
    
    public final boolean setInfo(String name, String value)
    {
      boolean result;
      if(!isServiceBound())
          result = false;
      else
          try
          {
              result = remoteService.checkState(name, value);
          }
          catch(Exception e)
          {
              Log.e("BkServiceHelper", "Exception", e);
              result = false;
          }
      return result;
    }

    public final int requestAutoRegister()
    {
        Bundle params = new Bundle(2);
        params.putString("__obj", "user");
        params.putString("__action", "auto_reg");
        return sendRequest(params, null);
    }

    /**
     * Returns -1 when the service is not usable or execute throws. Only a non-negative task id is
     * recorded, and a null callback is stored too, so hasPendingTask still sees the task.
     */
    public final int sendRequest(Bundle request, RequestCallback callback)
    {
        int taskId = -1;

        if (!isServiceBound()) {
            taskId = -1;
        } else {
            try {
                taskId = remoteService.execute(request, clientId);
            } catch (Exception ex) {
                Log.e("BkServiceHelper", "Exception", ex);
                taskId = -1;
            }

            if (taskId >= 0) {
                synchronized (pendingCallbacks) {
                    pendingCallbacks.put(Integer.valueOf(taskId), callback);
                }
            }
        }
        return taskId;
    }


    public final int login(String username, String password, boolean isTemporary) {
        Bundle param = new Bundle(5);
        param.putString("__obj", "user");
        param.putString("__action", "login");
        param.putString("name", username);
        param.putString("password", password);
        param.putBoolean("is_tmp", isTemporary);
        return sendRequest(param, null);
    }

    public final Bundle queryBundle(String key) {
        Bundle result = null;
        if (!isServiceBound()) {
            result = null;
        } else {
            try {
                result = remoteService.queryInfo(key);
            } catch (Exception e) {
                Log.e("BkServiceHelper", "Exception", e);
                result = null;
            }
        }
        return result;
    }

    /**
     * The local entry is removed first, so even if the remote cancel fails or the service is
     * unbound, the task is no longer listed as pending.
     */
    public final void cancelTask(int taskId) {
        Log.d("BkServiceHelper", (new StringBuilder("Task canceled: ")).append(taskId).toString());
        synchronized (pendingCallbacks) {
            pendingCallbacks.remove(Integer.valueOf(taskId));
        }
        if (isServiceBound()) {
            try {
                remoteService.cancelTask(taskId);
            } catch (Exception e) {
                Log.e("BkServiceHelper", "Exception", e);
            }
        }
    }

    public final int sendNetworkFailedNotice(String urlValue) {
        Bundle parameter = new Bundle(3);
        parameter.putString("__obj", "user");
        parameter.putString("__action", "action_sys_ntf_networkfailed");
        parameter.putString("url", urlValue);
        return sendRequest(parameter, null);
    }

    /**
     * Reads the flag under the same key it queried, and reports false when the service cannot be
     * reached.
     */
    public final boolean isNetworkConnected() {
        boolean isEnabled = false;
        Bundle queryBundle = queryBundle(ConfigKeys.NETWORK_CONNECTED);
        if (queryBundle != null) {
            isEnabled = queryBundle.getBoolean(ConfigKeys.NETWORK_CONNECTED);
        }
        return isEnabled;
    }

    public final boolean hasPendingTask(int taskId) {
        boolean hasPending = false;
        synchronized (pendingCallbacks) {
            hasPending = pendingCallbacks.containsKey(Integer.valueOf(taskId));
        }
        return hasPending;
    }

    public final int checkFunctionEntry() {
        Bundle param = new Bundle(2);
        param.putString("__obj", "user");
        param.putString("__action", "checkfunctionentry");
        return sendRequest(param, null);
    }

    public final int downloadAdmobXml() {
        Bundle param = new Bundle(2);
        param.putString("__obj", "user");
        param.putString("__action", "action_download_admob_xml");
        return sendRequest(param, null);
    }

    /**
     * Does nothing when there is no activity or it is paused. A non-empty param is appended after
     * a space, so "Saved" with "x" shows "Saved x".
     */
    void showToast(int messageId, String param, int duration) {
        if (activity != null && !activity.isPaused()) {
            String toastText = activity.getString(messageId);
            if (param != null && param.length() > 0) {
                toastText = toastText + " " + param;
            }
            Toast.makeText(activity, toastText, duration).show();
        }
    }
}
