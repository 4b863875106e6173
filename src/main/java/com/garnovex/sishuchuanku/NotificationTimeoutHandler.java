/*
 * Receives NotificationHelper's delayed messages and cancels the notification whose id arrives as
 * the message's what field.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

final class NotificationTimeoutHandler extends Handler {
    private NotificationHelper helper;

    NotificationTimeoutHandler(NotificationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void handleMessage(Message message) {
    	helper.cancel(message.what);
    }
}
