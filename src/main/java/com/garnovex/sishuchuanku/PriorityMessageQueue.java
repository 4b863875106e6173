/*
 * Keeps queued messages ordered by priority on top of ElementQueue's items vector and count. offer
 * computes its insert position from priorityCounts, and take, removeByTaskId and clear decrement
 * the same counters, so the array must stay in step with the vector or later inserts land in the
 * wrong place. Every method synchronizes on the queue.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

/**
 * Items are kept sorted by priority, lowest value at the head. priorityCounts[p] counts queued items
 * of priority p, so priorities must be in 0..5.
 */
final class PriorityMessageQueue extends ElementQueue {
    private int[] priorityCounts = new int[6];

    public PriorityMessageQueue() {
    }

    @Override
    public final synchronized Object take() {
        QueueMessage msg = (QueueMessage)super.take();
        // The counter is decremented only while it is positive, so it never drops below zero.
        if(msg != null && this.priorityCounts[msg.priority] > 0) {
            --this.priorityCounts[msg.priority];
        }

        return msg;
    }

    public final synchronized void removeByTaskId(int taskId) {
        // The scan runs from the tail toward the head, so removing an element does not shift any
        // entry that has not been visited yet. Null entries are dropped along the way.
        int index = this.count - 1;

        while(index >= 0) {
            QueueMessage msg;
            if((msg = (QueueMessage)this.items.elementAt(index)) != null) {
                if(msg.taskId != taskId) {
                    --index;
                    continue;
                }

                this.items.removeElementAt(index);
                if(this.priorityCounts[msg.priority] > 0) {
                    --this.priorityCounts[msg.priority];
                }
            } else {
                this.items.removeElementAt(index);
            }

            --this.count;
            --index;
        }

    }

    public final synchronized boolean offer(QueueMessage msg, int priority) {
        if(msg == null) {
            Log.e("PriorityMsgQueue", "obj is null");
            return false;
        } else {
            // insert behind all messages of the same or a lower priority value
            int index;
            int position;
            // The sum includes the new message's own priority, so it goes after existing messages
            // of equal priority, keeping arrival order within a level. For example, with counts
            // {2,0,1}, priority 2 gives position 2+0+1=3.
            for(index = position = 0; index <= priority; ++index) {
                position += this.priorityCounts[index];
            }

            this.items.insertElementAt(msg, position);
            // The counter is indexed by the priority argument, while take and the removal methods
            // use msg.priority, so the two must be equal.
            ++this.priorityCounts[priority];
            ++this.count;

            try {
                // Wakes one thread waiting on this queue's monitor.
                this.notify();
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public final synchronized void clear() {
        int index = this.count - 1;

        while(index >= 0) {
            QueueMessage msg;
            if((msg = (QueueMessage)this.items.elementAt(index)) != null) {
                this.items.removeElementAt(index);
                if(this.priorityCounts[msg.priority] > 0) {
                    --this.priorityCounts[msg.priority];
                }
            } else {
                this.items.removeElementAt(index);
            }

            --this.count;
            --index;
        }

    }
}
