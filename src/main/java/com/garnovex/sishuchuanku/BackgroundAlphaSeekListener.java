/*
 * Previews and stores the background transparency SeekBar. While the user drags, it recolors
 * llBackTransparent from the progress through FormatUtils.clampToAlpha. On release, it stores the
 * final progress in the activity's setting through setBrightness.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 背景透明度拉Bar
public final class BackgroundAlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public BackgroundAlphaSeekListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 判断fromUser标记是否是人为拉动的SeekBar的
		if (fromUser) {
			// Calls to setProgress from code pass fromUser as false, so only hand drags change the
			// preview color.
			activity.llBackTransparent.setBackgroundColor(FormatUtils.clampToAlpha(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.setting.setBrightness(seekBar.getProgress());
	}
}
