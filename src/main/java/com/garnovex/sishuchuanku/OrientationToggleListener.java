/*
 * Flips the stored screen setting between 0 and 1. Value 1 locks the activity to landscape and 0
 * to portrait, with the button image swapped to match. The activity then re-splits its pages.
 */
package com.garnovex.sishuchuanku;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 设置横竖屏
 */
public final class OrientationToggleListener implements View.OnClickListener {

    public OrientationToggleListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
		if(BookSetting.getScreen(activity.mContext)==0){
			BookSetting.setScreen(activity.mContext, 1);
			activity.btnLandPort.setBackgroundResource(R.drawable.btn_land);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			BookSetting.setScreen(activity, 0);
			activity.btnLandPort.setBackgroundResource(R.drawable.btn_vertical);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Runs after either branch, so paging is recomputed whichever way the orientation changed.
		activity.configChangeSplitPage();
    }
    
    final ReadBookContentActivity activity;

}
