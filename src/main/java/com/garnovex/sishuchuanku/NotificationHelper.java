/*
 * Shows one download notification at a time and removes it after a delay. showNotification cancels
 * the previous id, bumps notificationId and posts a RemoteViews notification under the new id. It
 * then sends NotificationTimeoutHandler a delayed message whose what is that id; when the message
 * arrives, the handler passes it to cancel.
 */
package com.garnovex.sishuchuanku;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

/**
 *通知栏统一管理类
 */
public final class NotificationHelper {
    /* 通知栏超时控制 */
    private Handler handler;

    private Context context;

    private int notificationId;

    public NotificationHelper(Context context) {
        this.handler = new NotificationTimeoutHandler(this); // 消息机制超时控制;
        // Starts at 2, so the first notification shown uses id 3.
        this.notificationId = 2;
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    private NotificationManager notificationManager;
    @SuppressWarnings("deprecation")
    public final void showNotification(String message, int icon, int timeout) {
        // Cancels the last id used, so a new call replaces any notification still showing.
        cancel(this.notificationId); // 先删除已有通知栏
        this.notificationId += 1; // id递增
        int currentId = this.notificationId; // 保存当前id
        Intent mIntent = new Intent();
        Notification mNotification = new Notification();

        // A zero icon leaves the Notification's icon field at its default.
        if (icon != 0) {
        	mNotification.icon = icon;
		}
        mNotification.tickerText = message;

        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent = PendingIntent.getActivity(
                this.context, 0, mIntent, 0);
        
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        rv.setImageViewResource(R.id.icon, R.drawable.ic_launcher_download);
        rv.setTextViewText(R.id.text, message);
        mNotification.contentView = rv;
        
        this.notificationManager.notify(currentId, mNotification);

        // The message's what carries the id, which the timeout handler hands back to cancel.
        Message mMessage = this.handler.obtainMessage(this.notificationId);
        
			this.handler.sendMessageDelayed(mMessage,
				timeout); // 延迟取消消息;
    }
    
    public final void cancel(int id) {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(id);
        }
    }

    public final void cancelAll() {
        if (this.notificationManager != null) {
            this.notificationManager.cancelAll();
        }
    }
}
