package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 阴影颜色调色盘
public final class ShadowColorClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public ShadowColorClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Type 0 makes ColorDialogConfirmListener store the chosen colour as the shadow colour.
		activity.showColorSelectDialog(activity, 0);
	}
}
