/*
 * Touch listener that passes each touch event on to the activity's m_localIfcEnv when that object
 * exists.
 */
package com.garnovex.sishuchuanku;

import android.view.MotionEvent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class LocalIfcTouchListener implements View.OnTouchListener {
	final OnlineActivity activity;

	public LocalIfcTouchListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.m_localIfcEnv != null) {
			activity.m_localIfcEnv.handleTouch(event);
		}
		
		// Returning false leaves the event unconsumed, so the view still handles it normally.
		return false;
	}
}
