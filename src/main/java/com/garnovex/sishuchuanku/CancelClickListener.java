/*
 * Dialog click listener that keeps a reference to the activity and does nothing on a click,
 * whichever button was pressed.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	final OnlineActivity activity;

	public CancelClickListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
