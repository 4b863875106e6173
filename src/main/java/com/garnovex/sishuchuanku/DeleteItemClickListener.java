/*
 * In list type 3, turns a row tap into a delete confirmation. The book is looked up through the
 * list's BookInfoAdapter and handed, with its position, to DeleteItemConfirmListener, which
 * performs the delete.
 */
package com.garnovex.sishuchuanku;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

final class DeleteItemClickListener implements AdapterView.OnItemClickListener {
    final BookListManager manager;

    DeleteItemClickListener(final BookListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (manager.listViewType != 3) {
            return;
        }
        if (null == manager.listView) {
            return;
        }

        final ListAdapter listAdapter = (ListAdapter)manager.listView.getAdapter();
        // Only a BookInfoAdapter can supply the book for this list type; any other adapter makes
        // the tap a no-op.
        if (null == listAdapter || !(listAdapter instanceof BookInfoAdapter)) {
            return;
        }

        final BookInfoAdapter bookAdapter = (BookInfoAdapter)listAdapter;
        final BookItem bookItem = bookAdapter.getBook(position);
        if (null == bookItem) {
            return;
        }

        // The position is later used to remove an entry from manager.bookItemList, so the adapter
        // rows must line up with that list.
        new AlertDialog.Builder(manager.mContext).setTitle(R.string.delete_book_comfirm_title)
                .setMessage(manager.mContext.getString(R.string.delete_book_comfirm_tips))
                .setPositiveButton(R.string.confirm_yes, new DeleteItemConfirmListener(this, bookItem, position))
                .setNegativeButton(R.string.confirm_no, new DeleteItemCancelListener(this)).show();
    }
}
