/*
 * On a dialog click the book is added (0) or updated (1) in the book manager, then the activity
 * finishes and hands its caller an OK result.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class BookUpdateResultListener implements DialogInterface.OnClickListener {
	final OnlineActivity activity;
	final int addOrUpdate;
	final BookItem bookItem;

	public BookUpdateResultListener(OnlineActivity activity, int addOrUpdate, BookItem bookItem) {
		this.activity = activity;
		this.addOrUpdate = addOrUpdate;
		this.bookItem = bookItem;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (addOrUpdate == 0) {
			BookItemManager.getInstance(activity.getApplicationContext())
					.addBookItem(bookItem);
		} else if (addOrUpdate == 1) {
			BookItemManager.getInstance(activity.getApplicationContext())
					.updateBookItem(bookItem);
		}
		Intent data = new Intent();
		// The caller reads view_cetagory = 2 from the returned intent.
		data.putExtra("view_cetagory", 2);
		activity.setResult(Activity.RESULT_OK, data);
		// The result is set before finish() so that it reaches the caller.
		activity.finish();
	}
}
