/*
 * Click listener that opens OnlineActivity for a result with request code 101, so the navigation
 * activity receives the outcome under that code.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class OpenOnlineClickListener implements View.OnClickListener {
    final NavigationFrameActivity activity;
    public OpenOnlineClickListener(NavigationFrameActivity activity){
        this.activity = activity;
    }
    
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), OnlineActivity.class);
        activity.startActivityForResult(intent, 101);
    }
    
}
