/*
 * Row button handler for BookListAdapter: on click it passes the bookId at the captured position,
 * with code 1, to the adapter's BookDbHelper, and does nothing if the helper, list or entry is
 * null.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

final class BookButtonClickListener implements
        View.OnClickListener {

    private BookListAdapter adapter;
    private int position = -1;

    BookButtonClickListener(BookListAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        if (adapter.helper != null && adapter.books != null && adapter.books.get(position) != null){
            adapter.helper.performDownloadAction(((BookItem) adapter.books.get(position)).bookId, 1);
        }
    }
}
