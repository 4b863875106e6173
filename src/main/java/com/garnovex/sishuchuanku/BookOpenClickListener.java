/*
 * When the dialog is confirmed, clears the manager's bShowConfirm flag and starts
 * ReadBookContentActivity with the book id in the "book_id" extra, using the manager's context.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.content.Intent;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

final class BookOpenClickListener implements DialogInterface.OnClickListener {

	private final BookListManager bookListManager;
	final String bookId;

	BookOpenClickListener(BookListManager bookListManager, String bookId) {
		this.bookListManager = bookListManager;
		this.bookId = bookId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.bookListManager.bShowConfirm = false;
		Intent intent = new Intent();
		intent.putExtra("book_id", this.bookId);
		intent.setClass(this.bookListManager.mContext,
				ReadBookContentActivity.class);
        this.bookListManager.mContext.startActivity(intent);
	}
}
