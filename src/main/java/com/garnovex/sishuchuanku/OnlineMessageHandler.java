/*
 * Main-thread handler for the online activity that acts on msg.what: it opens the reader for a
 * book id, shows one of two download confirmations for a BookItem, or shows an ad. Other codes are
 * ignored.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.activity.OnlineActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class OnlineMessageHandler extends Handler {
	final OnlineActivity activity;

	public OnlineMessageHandler(OnlineActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case OnlineActivity.MSG_READ_CHAPTER: {// open the reader for the given book id
			// msg.obj must be a String here, or the cast throws.
			String bookId = (String) msg.obj;
			if (bookId != null && bookId.length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("book_id", bookId);
				intent.setClass(activity.mContext, ReadBookContentActivity.class);
				activity.startActivity(intent);
			}
			break;
		}
		case OnlineActivity.MSG_CONFIRM_START:
			// arg1 is passed through unchanged to the dialog method.
			BookItem bookItem = (BookItem) msg.obj;
			if (bookItem != null) {
				activity.showStartDownloadConfirm(bookItem, msg.arg1);
			}
			break;
		case OnlineActivity.MSG_CONFIRM_VIEW:
			// Reuses the bookItem variable declared in the earlier case, because all case labels
			// share one switch scope.
			bookItem = (BookItem) msg.obj;
			if (bookItem != null) {
				activity.showDownloadingConfirm(bookItem, msg.arg1);
			}
			break;
		case 27: 
			activity.showAd();
			break;
		default:

		}
	}
}
