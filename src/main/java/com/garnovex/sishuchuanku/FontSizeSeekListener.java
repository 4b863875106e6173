/*
 * Maps the font size SeekBar to a text size. It updates the setting and the size label on every
 * progress change, and applies the setting to the activity only when the drag ends.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	/** 字体大小显示值 */
	final TextView fontValueText;

	public FontSizeSeekListener(BookSettingActivity activity, TextView textView) {
		this.activity = activity;
		this.fontValueText = textView;
	}

	/**
	 * fromUser is not checked, so changes made from code also update the setting and label. The
	 * size is progress plus 16, so progress 0 gives 16 and progress 10 gives 26.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 根据实际情况设置字体的最小值以及progress步进值
		activity.setting.setTextSize(progress + 16);

		//设定字体大小显示值
		fontValueText.setText(String.format(activity
				.getString(R.string.unity), activity.setting.getTextSize()));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.applySetting(activity.setting);
	}
}
