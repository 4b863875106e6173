/*
 * When a task result arrives, removes the matching entry from TaskManager's list and hands that
 * entry's key to the JavaScript request manager as script to queue.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

final class TaskCompletionHandler extends RequestCallback {
    private TaskManager taskManager;

    TaskCompletionHandler(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public final boolean handleResult(int taskId, String obj, String action, int errcode, String errmsg,
            Bundle result) {
        KeyValue taskItem = null;
        String keyValue = null;

        // The lookup and removal hold the TaskManager monitor, the same lock its synchronized
        // methods use, while enqueueJs runs after the lock is released.
        synchronized(this.taskManager) {
            // With a null value, findTask returns an entry only for taskId 0, which gives the
            // first entry in the list. Any other id finds nothing, and the method does nothing
            // further.
            if((taskItem = this.taskManager.findTask(taskId, null)) != null) {
                this.taskManager.tasks.remove(taskItem);
                keyValue = taskItem.key;
            }
        }

        if(keyValue != null && keyValue.length() > 0) {
            this.taskManager.env.getJsRequestMgr().enqueueJs(keyValue);
        }
        // Returns true whether or not a task was found.
        return true;
    }
}
