/*
 * Dialog button listener whose click does nothing, so the button has only the dialog's own
 * behaviour.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class EmptyDialogClickListener
        implements DialogInterface.OnClickListener
{
    final NavigationFrameActivity activity;

    public EmptyDialogClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
