/*
 * Listener for the bottom padding bar of BookSettingActivity: drags only change the pixel label,
 * and release writes the value into activity.setting and passes that setting to applySetting.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 下边距的拉Bar
public final class DownSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	/** 下边距显示值 */
	final TextView valueText;

	public DownSpacingSeekListener(BookSettingActivity activity, TextView textView) {
		this.activity = activity;
		this.valueText = textView;
	}

	/**
	 * The label follows the bar in pixels; the value is stored when the drag ends.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		valueText.setText(String.format(activity.getString(R.string.bkset_format_pixel), progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The setting is updated before applySetting so it is applied with the new bottom padding.
		activity.setting.setPaddingBottom(seekBar.getProgress());
		activity.applySetting(activity.setting);
	}
}
