/*
 * When the dialog is confirmed, loads the stored book and asks BookItemManager to redownload it.
 * Only when that call returns true does it clear isUpdate and set status 5 (online) or status 1
 * plus a new download (offline), then save the item and send refresh message 3.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {

	private final BookListManager bookListManager;
	final String bookId;

	final boolean isOnline;

	DownloadConfirmClickListener(BookListManager bookListManager, String bookId, boolean isOnline) {
		this.bookListManager = bookListManager;
		this.bookId = bookId;
		this.isOnline = isOnline;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		BookItem bookItem = BookItemManager.getInstance(this.bookListManager.mContext).getBookItem(this.bookId);
		if (BookItemManager.getInstance(this.bookListManager.mContext).redownloadBook(
				bookItem.bookId)) {
			if (isOnline) {
				bookItem.bookStatus = 5;
				bookItem.isUpdate=0;
			} else {
				bookItem.bookStatus = 1;
				bookItem.isUpdate=0;
				this.bookListManager.downloadBook(this.bookId);
			}
			BookItemManager.getInstance(this.bookListManager.mContext).updateBookItem(bookItem);
			this.bookListManager.mHander.sendEmptyMessage(3);
		}
	}
}
