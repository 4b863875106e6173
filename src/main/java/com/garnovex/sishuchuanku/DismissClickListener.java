/*
 * Dialog click listener that keeps a reference to the activity and does nothing on a click,
 * whichever button was pressed.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	final OnlineActivity activity;

	public DismissClickListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
