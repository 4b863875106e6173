/*
 * Cancel button of the read-confirm dialog: clearing bShowConfirm lets the next cancel message
 * show a new confirm dialog.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class ConfirmDialogDismissListener
        implements DialogInterface.OnClickListener
{
    final BookListManager manager;

    ConfirmDialogDismissListener(BookListManager manager)
    {
    	this.manager = manager;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        manager.bShowConfirm = false;
    }
}
