/*
 * Cancel button of the delete confirmation opened by DeleteItemClickListener; it does nothing, so
 * the book is kept and the dialog just closes.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class DeleteItemCancelListener implements DialogInterface.OnClickListener {
    private final DeleteItemClickListener owner;

    DeleteItemCancelListener(final DeleteItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
