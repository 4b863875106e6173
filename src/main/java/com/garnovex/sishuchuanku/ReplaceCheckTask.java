package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

/**
 * Task of the "action_check_need_replace" request. Nothing in the client or the server side of
 * this tree defines what is checked or how replace_data is read, so no request is made: the task
 * answers through the usual result, the request bundle with errcode 0.
 */
public final class ReplaceCheckTask extends AbstractTask {
	private String replaceData;

	public ReplaceCheckTask(Context context, ServiceResultSender sender, String replaceData) {
		super(context, sender);
		this.replaceData = replaceData;
	}

	@Override
	public final void doWork() {
		Log.d("ReplaceCheckTask", "replace_data: " + replaceData);
	}
}
