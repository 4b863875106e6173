/*
 * Performs a confirmed delete from the long-press menu, using the book and position held by its
 * BookItemMenuListener. It deletes from storage, removes the list entry and posts message 3 so
 * RefreshHandler refreshes the list.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class MenuDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final BookItemMenuListener owner;

    MenuDeleteConfirmListener(final BookItemMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.bookItem.bookStatus == 6) {
            BookItemManager.getInstance(owner.owner.manager.mContext).deleteImportBook(owner.bookItem.bookId);
        } else {
            BookItemManager.getInstance(owner.owner.manager.mContext).deleteBookItem(owner.bookItem.bookId);
        }
        owner.owner.manager.bookItemList.remove(owner.position);
        owner.owner.manager.mHander.sendEmptyMessage(3);
    }
}
