/*
 * Turns the shadow blur radius SeekBar into steps of 0.5, with every 50 progress units making one
 * step. While dragging, the rounded radius goes to the label and the setting. On release, the bar
 * also snaps to the step, and the setting is applied to the activity.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 阴影模糊的拉Bar
public final class ShadowRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	/** shadowRadius显示值 */
	final TextView shadowRadiusText;

	public ShadowRadiusSeekListener(BookSettingActivity activity,
			TextView textView) {
		this.activity = activity;
		this.shadowRadiusText = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean flag) {
		int tempShadowRadius = 0;
		int tempRadius50 = progress / 50;
		int tempRadius25 = progress % 50;
		// A remainder above 25 rounds up, and exactly 25 rounds down. Progress 226 gives 4 with
		// remainder 26, so 5 steps (2.5). Progress 225 gives 4 steps (2.0). Progress 0 gives
		// radius 0.
		if (tempRadius25 > 25) {
			tempShadowRadius = tempRadius50 + 1;
		} else {
			tempShadowRadius = tempRadius50;
		}

		// 显示字体阴影模糊值
		shadowRadiusText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempShadowRadius)));

		// 设定新的Radius值
		activity.setting.setShadowRadius((float) (0.5 * tempShadowRadius));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();

		int tempRadius = 0;
		int tempRadius50 = progress / 50;
		int tempRadius25 = progress % 50;
		if (tempRadius25 > 25) {
			tempRadius = tempRadius50 + 1;
		} else {
			tempRadius = tempRadius50;
		}

		// Snapping makes the bar sit exactly on the step shown. Progress 226 becomes 250, and any
		// listener call this causes computes the same step.
		seekBar.setProgress(tempRadius * 50);

		// 显示字体阴影模糊值
		shadowRadiusText.setText(String.format(activity
				.getString(R.string.float_unity), (float) (0.5 * tempRadius)));

		// 设定新的Radius值
		activity.setting.setShadowRadius((float) (0.5 * tempRadius));

		// The setting is applied only here, so a drag refreshes the page once, on release.
		activity.applySetting(activity.setting);
	}
}
