/*
 * Cancel button of the delete confirmation opened from the long-press menu; it does nothing, so
 * the book is kept and the dialog closes.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class MenuDeleteCancelListener implements DialogInterface.OnClickListener {
    private final BookItemMenuListener owner;

    MenuDeleteCancelListener(final BookItemMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
