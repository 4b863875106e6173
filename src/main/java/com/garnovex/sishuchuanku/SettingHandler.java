package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class SettingHandler extends Handler {
	final BookSettingActivity activity;

	public SettingHandler(BookSettingActivity activity, Object unused) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 1 is posted at the end of onCreate, once the sample views exist: draw the preview.
		if (msg.what == 1) {
			activity.applySetting(activity.setting);
		}
	}
}
