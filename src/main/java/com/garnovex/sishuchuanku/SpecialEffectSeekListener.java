package com.garnovex.sishuchuanku;

import android.widget.SeekBar;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 翻页特效开关的拉Bar
public final class SpecialEffectSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public SpecialEffectSeekListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	/**
	 * A two-state bar of 0..90: on release it snaps to 10 (off) or 90 (on), whichever half the
	 * thumb is in, and stores the choice.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		boolean on = seekBar.getProgress() >= 50;
		seekBar.setProgress(on ? 90 : 10);
		activity.setting.setSpecialEffect(on ? 2 : 0);
	}
}
