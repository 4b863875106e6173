package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

/**
 * Button listener that calls createShortcut on the activity, whatever button index it gets.
 */
public final class CreateShortcutClickListener
        implements DialogInterface.OnClickListener
{
    final NavigationFrameActivity activity;

    public CreateShortcutClickListener(NavigationFrameActivity paramNavigationFrameActivity)
    {
    	activity = paramNavigationFrameActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    	activity.createShortcut();
    }
}
