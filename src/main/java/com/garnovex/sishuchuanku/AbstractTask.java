/*
 * Base class for units of work that are started through execute(), which runs the subclass's
 * doWork() and turns any throwable into error code -100 unless doWork() had already recorded an
 * error. checkResponse() checks an HTTP handler for a transport error, then for a 4xx/5xx status,
 * then for the X-Updating header, and records the first problem it finds in errorCode and
 * errorMessage, which toBundle() reports. Tasks can be chained through nextTask and pendingCount.
 * notifyNext() hands results to each listener along the chain as soon as that task's count allows
 * it, and cancel() spreads down the same chain.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public abstract class AbstractTask {

    protected Context context = null;
    public TaskQueue taskQueue = null;
    public HttpClientManager networkSession = null;
    protected ServiceResultSender listener = null;
    private boolean cancelled = false;

    public AbstractTask nextTask = null;
    /**
     * A task is notified only while this is zero or below; notifyNext() lowers it by one on the
     * following task each time the task before it is notified.
     */
    public int pendingCount = 0;

    public int taskId = -99;

    public int priority = 1;

    private int errorCode = 0;
    private String errorMessage = "";
    private String extra = null;

    public AbstractTask(Context context, ServiceResultSender listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract void doWork();

    protected final void setError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns true when the response holds an error and false otherwise; a null response counts as
     * no error. For example, status 401 stores -2 with an empty message, while 503 stores -5 with
     * the server-error text followed by " 503".
     */
    protected final boolean checkResponse(AbstractHttpHandler response) {
        boolean error = false;
        if (response == null) {
            error = false;
        } else if (response.getErrorCode() != 0) {
            error = true;
            setError(response.getErrorCode(), response.getErrorMessage());
            Log.e("AbstractTask", "Error: " + errorCode + ", " + errorCode + ": " + errorMessage);
        } else if (response.getStatusCode() >= 400) { // 4xx client side error, 5xx server side error
            Log.e("AbstractTask", "status: " + response.getStatusCode());
            error = true;
            if (401 == response.getStatusCode()) {
                setError(-2, "");
            } else {
                setError(-5, this.context.getString(R.string.err_server) + " " + response.getStatusCode());
            }
        } else { // check X-Updating response header
            String valueUpdating = response.getHeader("X-Updating");
            if (valueUpdating != null && valueUpdating.length() > 0 && "true".equalsIgnoreCase(valueUpdating)) {
                Log.e("AbstractTask", "[NetworkTask.request] server maintain");
                error = true;
                setError(-4, this.context.getString(R.string.err_server_updating));
            }
        }

        return error;
    }

    public void notifyListener() {
        // Clearing the listener after sending means a result is delivered at most once, and a
        // cancelled task never delivers one.
        if (listener != null && !isCancelled()) {
            listener.sendResult(this);
            listener = null;
        }
    }

    public void onAfterRun() {
    }

    /**
     *
     * @return error message in bundle <b>errmsg</b>, error code in bundle <b>errcode</b>
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("errcode", errorCode);
        b.putString("errmsg", errorMessage);
        return b;
    }

    /**
     * Marks this task and every task reachable through nextTask, so later notifications along the
     * chain are suppressed.
     */
    public final synchronized void cancel() {
        cancelled = true;
        if (nextTask != null) {
            nextTask.cancel();
        }
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getExtra() {
        return extra;
    }

    public final void execute() {
        try {
            this.doWork();
        } catch (Throwable ex) {
            Log.e("AbstractTask", "[AbstractTask.execute] ", ex);
            // An error code that doWork() set before throwing is kept, so the more specific error
            // wins over the generic -100.
            if (errorCode == 0) {
                setError(-100, this.context.getString(R.string.unknown_error) + " " + ex.getMessage() + " " + ex.getClass().getName());
            }
            DownloadProgressListener.logException(ex, "");
        }
    }

    public final void notifyNext() {
        AbstractTask nowTask = this;

        // Example: A's nextTask is B, and B.pendingCount is 1. A notifies, B drops to 0, and the
        // loop continues so B notifies too. If B had started at 2, it would drop to 1 and the walk
        // would stop.
        while (nowTask.pendingCount <= 0) {
            nowTask.notifyListener();

            if (nowTask.pendingCount > 0 || nowTask.nextTask == null) {
                break;
            }

            nowTask.nextTask.pendingCount--;
            nowTask = nowTask.nextTask;
        }
    }
}
