/*
 * Opens the reading settings screen and expects a result, so the reader activity receives it under
 * REQUEST_SETTING_CODE when the user returns.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 打开阅读设置
 */
public final class OpenSettingsClickListener implements View.OnClickListener {

    public OpenSettingsClickListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
        Intent it = new Intent(activity.mContext, BookSettingActivity.class);
        activity.startActivityForResult(it, activity.REQUEST_SETTING_CODE);
    }

    final ReadBookContentActivity activity;

}
