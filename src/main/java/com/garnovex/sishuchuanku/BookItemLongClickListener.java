/*
 * Handles a long press on a book row by showing a two-item menu, read or delete;
 * BookItemMenuListener carries out the choice.
 */
package com.garnovex.sishuchuanku;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookListManager manager;

    BookItemLongClickListener(final BookListManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // position indexes manager.bookItemList directly, so that list must line up with the rows
        // shown.
        final BookItem bookItem = (BookItem) manager.bookItemList.get(position);
        if (bookItem == null || bookItem.bookId == null) {
            return false;
        } else {
            // Item order matters: index 0 reads and index 1 deletes, matching
            // BookItemMenuListener's switch.
            final CharSequence[] popItems = {manager.mContext.getString(R.string.book_menu_read),
                    manager.mContext.getString(R.string.book_menu_delete)};
            new AlertDialog.Builder(manager.mContext).setCancelable(true).setItems(popItems, new BookItemMenuListener(this, bookItem, position))
                    .show();
        }

        return true;
    }
}
