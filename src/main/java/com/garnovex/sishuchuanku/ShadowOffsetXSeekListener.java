/*
 * Turns the shadow X offset SeekBar into steps of 0.5, with every 50 progress units making one
 * step. While dragging, the rounded value goes to the label and the setting. On release, the bar
 * also snaps to the step, and the setting is applied to the activity.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 阴影偏移x轴的拉Bar
public final class ShadowOffsetXSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	/** shadowDx显示值 */
	final TextView shadowDxText;

	public ShadowOffsetXSeekListener(BookSettingActivity activity, TextView textView) {
		this.activity = activity;
		this.shadowDxText = textView;
	}

	/**
	 * 进度每50为0.5刻度,按刻度取整
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean flag) {
		int tempX = 0;
		int tempDx50 = progress / 50;
		int tempDx25 = progress % 50;
		// A remainder above 25 rounds up, and exactly 25 rounds down. Progress 126 gives 2 with
		// remainder 26, so 3 steps (1.5). Progress 125 gives 2 steps (1.0).
		if (tempDx25 > 25) {
			tempX = tempDx50 + 1;
		} else {
			tempX = tempDx50;
		}

		// 显示新的DX值
		shadowDxText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempX)));

		// 设定新的DX值
		activity.setting.setShadowDx((float) (0.5 * tempX));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	/**
	 * 进度每50为0.5刻度,按刻度取整
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();

		int tempX = 0;
		int tempDx50 = progress / 50;
		int tempDx25 = progress % 50;
		if (tempDx25 > 25) {
			tempX = tempDx50 + 1;
		} else {
			tempX = tempDx50;
		}

		// Snapping makes the bar sit exactly on the step shown. Progress 126 becomes 150, and any
		// listener call this causes computes the same step.
		seekBar.setProgress(tempX * 50);

		// 显示新的DX值
		shadowDxText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempX)));

		// 设定新的DX值
		activity.setting.setShadowDx((float) (0.5 * tempX));

		// The setting is applied only here, so a drag refreshes the page once, on release.
		activity.applySetting(activity.setting);
	}
}
