/*
 * Opens the tapped book in ReadBookContentActivity. The manager's list type decides which adapter
 * class supplies the book: type 0 a RecentBookListAdapter, 1 a BookProgressAdapter, 4 a
 * BookListAdapter. Any other type, a missing list view, an adapter of the wrong class or a row
 * without a book does nothing.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

final class OpenBookItemClickListener implements AdapterView.OnItemClickListener {
    final BookListManager manager;

    OpenBookItemClickListener(final BookListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onItemClick(AdapterView adView, View v, int index, long id) {
        if (null == manager.listView) {
            return;
        }

        BookItem bookItem = null;
        // Unlisted types fall through with bookItem still null, so the check below skips the
        // launch.
        switch (manager.listViewType) {
        case 0: {
            final ListAdapter listAdapter = manager.listView.getAdapter();
            // A list whose adapter does not match its type is ignored rather than cast.
            if (null == listAdapter || !(listAdapter instanceof RecentBookListAdapter)) {
                return;
            }

            final RecentBookListAdapter bookAdapter = (RecentBookListAdapter)listAdapter;
            bookItem = bookAdapter.getBook(index);
            if (null == bookItem) {
                return;
            }
            break;
        }
        case 1: {
            final ListAdapter listAdapter = manager.listView.getAdapter();
            if (null == listAdapter || !(listAdapter instanceof BookProgressAdapter)) {
                return;
            }

            final BookProgressAdapter bookAdapter = (BookProgressAdapter)listAdapter;
            bookItem = bookAdapter.getBook(index);
            if (null == bookItem) {
                return;
            }
            break;
        }
        case 4: {
            final ListAdapter listAdapter = manager.listView.getAdapter();
            if (null == listAdapter || !(listAdapter instanceof BookListAdapter)) {
                return;
            }

            final BookListAdapter bookAdapter = (BookListAdapter)listAdapter;
            bookItem = bookAdapter.getBook(index);
            if (null == bookItem) {
                return;
            }
            break;
        }
        }

        // A book without an id cannot be opened, since the id is the only thing passed to the
        // reader.
        if (bookItem != null && bookItem.bookId != null) {
            final Intent i = new Intent();
            i.setClass(manager.mContext, ReadBookContentActivity.class);
            // Same book_id extra key that the long-press read action uses.
            i.putExtra("book_id", bookItem.bookId);
            manager.mContext.startActivity(i);
        }
    }
}
