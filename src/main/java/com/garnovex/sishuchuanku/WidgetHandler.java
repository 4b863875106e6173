/*
 * Drives the book widget through messages that read and change WidgetService's bookList,
 * currentBook and currentIndex. Messages 1 and 2 step to the previous or next book with
 * wrap-around, and 6 reloads the list through BookDbHelper. Each of these then posts 4, which
 * redraws the widget with currentBook, and 5 opens the current book in App. When the list is null
 * or empty, currentBook becomes null and the index -1.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.widget.WidgetService;

public final class WidgetHandler extends Handler {
	private WidgetService widgetService;
	
	public WidgetHandler(WidgetService service) {
		this.widgetService = service;
	}

	private WidgetHandler(WidgetService service, byte flag) {
		this.widgetService = service;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			return;
		// Previous: with no current book the first one is chosen. Otherwise the index moves back
		// one and wraps from 0 to the last, so in a list of 3 index 0 becomes 2; a one-book list
		// stays at 0.
		case 1:
			WidgetService.logger.error("prevbook");
			if (this.widgetService.currentBook == null) {
				if ((this.widgetService.bookList != null)
						&& (this.widgetService.bookList.size() > 0)) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else {
					this.widgetService.currentBook = null;
					this.widgetService.currentIndex = -1;
				}
			} else if ((this.widgetService.bookList != null)
					&& (this.widgetService.bookList.size() > 0))
				if (this.widgetService.bookList.size() == 1) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else {
					// An index at or below 0, including -1, wraps to the last position.
					if (this.widgetService.currentIndex <= 0) {
						this.widgetService.currentIndex = (-1 + this.widgetService.bookList
								.size());
					} else {
						this.widgetService.currentIndex -= 1;
					}
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(this.widgetService.currentIndex));
				}
			else {
				this.widgetService.currentBook = null;
				this.widgetService.currentIndex = -1;
			}
			sendEmptyMessage(4);
			return;
		// Next: mirrors case 1, moving forward and wrapping from the last position to 0, so in a
		// list of 3 index 2 becomes 0.
		case 2:
			WidgetService.logger.error("nextbook");
			if (this.widgetService.currentBook == null) {
				if ((this.widgetService.bookList != null)
						&& (this.widgetService.bookList.size() > 0)) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else {
					this.widgetService.currentBook = null;
					this.widgetService.currentIndex = -1;
				}
			} else if ((this.widgetService.bookList != null)
					&& (this.widgetService.bookList.size() > 0))
				if (this.widgetService.bookList.size() == 1) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else {
					// An index at or past the last position restarts at 0.
					if (this.widgetService.currentIndex >= -1 + this.widgetService.bookList
							.size()) {
						this.widgetService.currentIndex = 0;
					} else {
						this.widgetService.currentIndex += 1;
					}
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(this.widgetService.currentIndex));
				}
			else {
				this.widgetService.currentBook = null;
				this.widgetService.currentIndex = -1;
			}
			sendEmptyMessage(4);
			return;
		case 4:
			WidgetService.updateWidget(this.widgetService,
					this.widgetService.currentBook);
			return;
		// Open: falls back to the first book without updating currentIndex, then starts App with
		// the book's id in the "book_id" extra.
		case 5:
			if ((this.widgetService.currentBook == null)
					&& (this.widgetService.bookList != null)
					&& (this.widgetService.bookList.size() > 0))
				this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
						.get(0));
			if (this.widgetService.currentBook != null) {
				Intent intent = new Intent();
				intent.setClass(this.widgetService.getApplicationContext(),
						App.class);
				intent.putExtra("book_id",
						this.widgetService.currentBook.bookId);
				// Starting an activity from outside an Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.widgetService.startActivity(intent);
				return;
			}
			WidgetService.logger.error("bookmark doesn't exist,do nothing");
			return;
		case 6:
			// Reloading replaces the list and clears currentBook, so the check below always
			// selects the first book again, or none when the list is empty.
			this.widgetService.bookList = BookDbHelper.readAllBooks(this.widgetService.getContentResolver());
			this.widgetService.currentBook = null;
			if (this.widgetService.currentBook == null) {
				if ((this.widgetService.bookList != null)
						&& (this.widgetService.bookList.size() > 0)) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else {
					this.widgetService.currentBook = null;
					this.widgetService.currentIndex = -1;
				}
			} else if ((this.widgetService.bookList != null)
					&& (this.widgetService.bookList.size() > 0)) {
				if ((this.widgetService.currentIndex < 0)
						|| (this.widgetService.currentIndex >= this.widgetService.bookList
								.size())) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(0));
					this.widgetService.currentIndex = 0;
				} else if (!this.widgetService.currentBook.bookId
						.equalsIgnoreCase(((BookItem) this.widgetService.bookList
								.get(this.widgetService.currentIndex)).bookId)) {
					this.widgetService.currentBook = ((BookItem) this.widgetService.bookList
							.get(this.widgetService.currentIndex));
				}
			} else {
				this.widgetService.currentBook = null;
				this.widgetService.currentIndex = -1;
			}
			sendEmptyMessage(4);
			return;
		}
	}
}
