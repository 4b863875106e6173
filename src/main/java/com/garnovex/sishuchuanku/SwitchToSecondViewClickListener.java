/*
 * Click listener that switches the frame to view type 1, skipping the switch when that type is
 * already shown.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class SwitchToSecondViewClickListener
        implements View.OnClickListener
{
    final NavigationFrameActivity activity;

    public SwitchToSecondViewClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (activity.viewSelector.getViewType() != 1)
        	activity.switchFrameView(1);
    }
}
