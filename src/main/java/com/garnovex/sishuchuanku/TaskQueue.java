package com.garnovex.sishuchuanku;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The service's task queue. submit gives each task an id from ids and queues it by priority,
 * lowest value first; worker threads take the tasks and run them. The id is also the task's
 * taskId, which its result carries as "taskid".
 */
public final class TaskQueue implements Runnable {
    // HttpClientManager's client holds a single connection, so its tasks must not overlap
    private static final int WORKER_COUNT = 1;

    private IdCounter ids;
    private PriorityMessageQueue queue = new PriorityMessageQueue();
    private Map tasks = new HashMap();
    private Thread[] workers = new Thread[WORKER_COUNT];
    private volatile boolean stopped = false;

    public TaskQueue(IdCounter ids) {
        this.ids = ids;
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Thread(this, "BkTask-" + i);
            workers[i].start();
        }
    }

    public final int nextTaskId() {
        return ids.nextId();
    }

    /**
     * The priority is clamped into 0..5, the range PriorityMessageQueue counts.
     */
    public final int submit(AbstractTask task, int priority) {
        int id = nextTaskId();
        int p = Math.max(0, Math.min(priority, 5));
        task.taskId = id;
        task.taskQueue = this;
        task.priority = p;
        synchronized (tasks) {
            tasks.put(Integer.valueOf(id), task);
        }
        queue.offer(new QueueMessage(id, p, task), p);
        return id;
    }

    /**
     * A queued task is dropped; a running one is marked cancelled, so it sends no result.
     */
    public final void cancel(int id) {
        AbstractTask task;
        synchronized (tasks) {
            task = (AbstractTask) tasks.remove(Integer.valueOf(id));
        }
        if (task != null) {
            task.cancel();
        }
        queue.removeByTaskId(id);
    }

    public final void cancelAll() {
        stopped = true;
        synchronized (tasks) {
            for (Iterator i = tasks.values().iterator(); i.hasNext(); ) {
                ((AbstractTask) i.next()).cancel();
            }
            tasks.clear();
        }
        queue.clear();
        for (int i = 0; i < workers.length; i++) {
            workers[i].interrupt();
        }
    }

    @Override
    public final void run() {
        while (!stopped) {
            QueueMessage msg = (QueueMessage) queue.take();
            if (msg == null) {
                continue;
            }
            AbstractTask task = msg.task;
            if (!task.isCancelled()) {
                Log.d("ProgressReporter", "run task " + msg.taskId + ": " + task.getClass().getSimpleName());
                task.execute();
                task.onAfterRun();
                task.notifyNext();
            }
            synchronized (tasks) {
                tasks.remove(Integer.valueOf(msg.taskId));
            }
        }
    }
}
