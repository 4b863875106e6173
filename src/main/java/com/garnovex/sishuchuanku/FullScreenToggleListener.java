/*
 * Flips the reader's night-mode setting on click and ties window fullscreen to it: entering night
 * mode sets fullscreen, leaving it clears fullscreen.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.view.WindowManager;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 设置是否全屏
 */
public final class FullScreenToggleListener implements View.OnClickListener {

    public FullScreenToggleListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
    	BookSetting bookSetting = new BookSetting(activity.mContext);
    	boolean bNight = bookSetting.isNightMode();
    	// Branches on the value before the flip, so the window state matches the mode being
    	// switched to.
    	if(bNight){
    		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}else{
    		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	}
    	bookSetting.setNightMode(!bNight);
    	// Sent only after setNightMode has stored the flipped value.
    	activity.mHander.sendEmptyMessage(28);
    	
    }
    
    final ReadBookContentActivity activity;
    
}
