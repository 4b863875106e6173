package com.garnovex.sishuchuanku;

/**
 * One queued task in PriorityMessageQueue: type is the task id (the key of removeByType) and
 * priority its slot, 0..5.
 */
final class QueueMessage {
    int type;
    int priority;
    AbstractTask task;

    QueueMessage(int type, int priority, AbstractTask task) {
        this.type = type;
        this.priority = priority;
        this.task = task;
    }
}
