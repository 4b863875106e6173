/*
 * Keeps a list of KeyValue task entries for one environment and finds, updates and removes them
 * under this object's lock. Entries are matched by their value string, with taskId 0 standing for
 * the first entry. TaskCompletionHandler also reads and removes entries from the package-visible
 * list while holding the same lock.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class TaskManager {
    /**
     * Holds KeyValue entries, where value identifies the task and key is the script handed to the
     * JS request manager when the task completes.
     */
    List tasks;
    LocalExtIfcEnv env = null;

    public TaskManager(LocalExtIfcEnv env) {
        new TaskCompletionHandler(this);
        this.tasks = new LinkedList();
        this.env = env;
    }

    // a task id of 0 matches the first task, otherwise the value has to match
    final KeyValue findTask(int taskId, String value) {
        if(taskId < 0 && (value == null || value.length() <= 0)) {
            return null;
        } else {
            if(value == null) {
                value = "";
            }

            Iterator iterator = this.tasks.iterator();

            KeyValue task;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                task = (KeyValue)iterator.next();
                if(taskId == 0) {
                    break;
                }
            } while(task.value.length() <= 0 || !task.value.equals(value));

            return task;
        }
    }

    public final synchronized boolean updateTask(int taskId, String value, String key) {
        KeyValue task;
        if((task = this.findTask(taskId, value)) != null) {
            // Outside the id-0 case, value already equals the stored one, so in practice only key
            // changes.
            task.value = value;
            task.key = key;
            return true;
        } else {
            Log.e("TaskMgr", "Task not found! taskid=" + taskId);
            return false;
        }
    }

    public final synchronized boolean hasTask(int taskId, String value) {
        return this.findTask(taskId, value) != null;
    }

    public final synchronized boolean removeTask(int taskId, String value) {
        KeyValue task;
        if((task = this.findTask(taskId, value)) != null) {
            // The bridge's cancelTask is called before the entry is dropped from the list.
            this.env.getBridge().cancelTask(0);
            this.tasks.remove(task);
            return true;
        } else {
            return false;
        }
    }
}
