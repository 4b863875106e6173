/*
 * Carries out the long-press menu choice for one book: it opens the book in
 * ReadBookContentActivity or asks for delete confirmation. It keeps the book and its list position
 * so the confirm listener can reach them, and the manager through its owner.
 */
package com.garnovex.sishuchuanku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

final class BookItemMenuListener implements DialogInterface.OnClickListener {
    final BookItemLongClickListener owner;
    final BookItem bookItem;
    final int position;

    BookItemMenuListener(final BookItemLongClickListener owner, final BookItem bookItem, final int position) {
        this.owner = owner;
        this.bookItem = bookItem;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped menu item; any other value does nothing.
        switch (which) {

        case 0: {
            final Intent i = new Intent();
            i.setClass(owner.manager.mContext, ReadBookContentActivity.class);
            i.putExtra("book_id", bookItem.bookId);
            owner.manager.mContext.startActivity(i);
            break;
        }

        // Deletion happens only if the user confirms, in MenuDeleteConfirmListener; the cancel
        // button does nothing.
        case 1: {
            new AlertDialog.Builder(owner.manager.mContext).setTitle(R.string.delete_book_comfirm_title)
                    .setMessage(owner.manager.mContext.getString(R.string.delete_book_comfirm_tips))
                    .setPositiveButton(R.string.confirm_yes, new MenuDeleteConfirmListener(this))
                    .setNegativeButton(R.string.confirm_no, new MenuDeleteCancelListener(this)).show();
            break;
        }
        }
    }
}
