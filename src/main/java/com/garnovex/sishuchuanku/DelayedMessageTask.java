/*
 * Runnable that waits one second on the thread that runs it and then sends message 4 to the
 * activity's handler, which reloads the current or jump-target chapter. If the sleep is
 * interrupted, the message is not sent.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class DelayedMessageTask implements Runnable {

	private final ReadBookContentActivity activity;

	public DelayedMessageTask(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1000);
			// reload the chapter content
			activity.mHander.sendEmptyMessage(4);
		}
		catch (Exception e) {
			ReadBookContentActivity.log.debug("Exception--" + e);
		}
	}
}
