/*
 * Dialog button listener that asks the navigation activity to create its shortcut, whichever
 * button index is passed in.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class CreateShortcutClickListener
        implements DialogInterface.OnClickListener
{
    final NavigationFrameActivity activity;

    public CreateShortcutClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	activity.createShortcut();
    }
}
