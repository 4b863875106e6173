package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

/**
 * Button listener that finishes the activity, whatever button index it gets.
 */
public final class FinishActivityClickListener
        implements DialogInterface.OnClickListener
{
    final NavigationFrameActivity activity;

    public FinishActivityClickListener(NavigationFrameActivity paramNavigationFrameActivity)
    {
    	activity = paramNavigationFrameActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    	activity.finish();
    }
}
