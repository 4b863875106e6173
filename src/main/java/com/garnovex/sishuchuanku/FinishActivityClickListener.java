/*
 * Dialog button listener that finishes the navigation activity, whichever button index is passed
 * in.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class FinishActivityClickListener
        implements DialogInterface.OnClickListener
{
    final NavigationFrameActivity activity;

    public FinishActivityClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	activity.finish();
    }
}
