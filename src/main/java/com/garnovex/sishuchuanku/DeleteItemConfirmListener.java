/*
 * Performs a confirmed delete from the list-type-3 flow: it removes the book from storage, drops
 * it from the manager's list and asks the manager's handler to redraw.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class DeleteItemConfirmListener implements DialogInterface.OnClickListener {
    private final DeleteItemClickListener owner;
    private final BookItem bookItem;
    private final int index;

    DeleteItemConfirmListener(final DeleteItemClickListener owner, final BookItem bookItem, final int index) {
        this.owner = owner;
        this.bookItem = bookItem;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (bookItem.bookStatus == 6) {
            BookItemManager.getInstance(owner.manager.mContext).deleteImportBook(bookItem.bookId);
        } else {
            BookItemManager.getInstance(owner.manager.mContext).deleteBookItem(bookItem.bookId);
        }
        owner.manager.bookItemList.remove(index);
        // Message 3 is the one RefreshHandler answers with refreshListView, so the removed row
        // disappears.
        owner.manager.mHander.sendEmptyMessage(3);
    }
}
