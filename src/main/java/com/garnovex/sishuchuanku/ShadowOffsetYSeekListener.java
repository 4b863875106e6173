/*
 * Turns the shadow Y offset SeekBar into steps of 0.5, with every 50 progress units making one
 * step. While dragging, the rounded value goes to the label and the setting. On release, the bar
 * also snaps to the step, and the setting is applied to the activity.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 阴影偏移Y轴的拉Bar
public final class ShadowOffsetYSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	/** shadowDy显示值 */
	final TextView shadowDyText;

	public ShadowOffsetYSeekListener(BookSettingActivity activity, TextView textView) {
		this.activity = activity;
		this.shadowDyText = textView;
	}
	
	/**
	 * 进度每50为0.5刻度,按刻度取整
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean flag) {
		int tempY = 0;
		int tempDy50 = progress / 50;
		int tempDy25 = progress % 50;
		// A remainder above 25 rounds up, and exactly 25 rounds down. Progress 76 gives 1 with
		// remainder 26, so 2 steps (1.0). Progress 75 gives 1 step (0.5).
		if (tempDy25 > 25) {
			tempY = tempDy50 + 1;
		} else {
			tempY = tempDy50;
		}

		// 显示新的DY值
		shadowDyText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempY)));

		// 设定新的DY值
		activity.setting.setShadowDy((float) (0.5 * tempY));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	/**
	 * 进度每50为0.5刻度,按刻度取整
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();

		int tempY = 0;
		int tempDy50 = progress / 50;
		int tempDy25 = progress % 50;
		if (tempDy25 > 25) {
			tempY = tempDy50 + 1;
		} else {
			tempY = tempDy50;
		}

		// Snapping makes the bar sit exactly on the step shown. Progress 76 becomes 100, and any
		// listener call this causes computes the same step.
		seekBar.setProgress(tempY * 50);

		// 显示新的DY值
		shadowDyText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempY)));

		// 设定新的DY值
		activity.setting.setShadowDy((float) (0.5 * tempY));

		// The setting is applied only here, so a drag refreshes the page once, on release.
		activity.applySetting(activity.setting);
	}
}
