package com.garnovex.sishuchuanku;

/**
 * One queued task in PriorityMessageQueue: taskId is the task id (the key of removeByTaskId) and
 * priority its slot, 0..5.
 */
final class QueueMessage {
    int taskId;
    int priority;
    AbstractTask task;

    QueueMessage(int taskId, int priority, AbstractTask task) {
        this.taskId = taskId;
        this.priority = priority;
        this.task = task;
    }
}
