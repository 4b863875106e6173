/*
 * A dialog click listener that does nothing; the BookListManager it stores is never read.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {

	private final BookListManager bookListManager;

	NoopClickListener(BookListManager bookListManager) {
		this.bookListManager = bookListManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}
}
