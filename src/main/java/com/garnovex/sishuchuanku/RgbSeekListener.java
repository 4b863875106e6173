/*
 * Keeps the RGB dialog's readouts in step with its three channel SeekBars. On a user drag, it
 * refreshes the moved channel's two-digit hex label, the combined hex string and the opaque
 * preview swatch. Only drags by hand update anything, so the code that opens the dialog has to set
 * the labels and preview for the starting color itself. The combined text and the preview read all
 * three bars each time, so they stay consistent whichever bar moved.
 */
package com.garnovex.sishuchuanku;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// RGB调色盘的拉Bar
public final class RgbSeekListener implements SeekBar.OnSeekBarChangeListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;
	
	/** RGB显示文字RED,GREEN,BLUE,HEX */
	final TextView redText,greenText,blueText,hexText;
	
	/** RGB调节条RED,GREEN,BLUE */
	final SeekBar redSeek,greenSeek,blueSeek;
	
	/** 颜色块更新 */
	final ImageView colorPreview;

	public RgbSeekListener(BookSettingActivity activity, TextView red, TextView green, TextView blue, TextView hex, SeekBar seekBarRed, SeekBar seekBarGreen, SeekBar seekBarBlue, ImageView colorPreview) {
		this.activity = activity;
		this.redText = red;
		this.greenText = green;
		this.blueText = blue;
		this.hexText = hex;
		this.redSeek = seekBarRed;
		this.greenSeek = seekBarGreen;
		this.blueSeek = seekBarBlue;
		this.colorPreview = colorPreview;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 判断fromUser标记是否是人为拉动的SeekBar的
		if (fromUser) {
			// Only the label of the bar that moved is rewritten. A bar id not in this list still
			// refreshes the hex text and preview below.
			switch (seekBar.getId()) {
			case R.id.d_r_char:
				// %02x gives two lowercase hex digits, so 10 shows as 0a and 255 as ff.
				redText.setText(String.format("%02x", progress));
				break;
			case R.id.d_g_char:
				greenText.setText(String.format("%02x", progress));
				break;
			case R.id.d_b_char:
				blueText.setText(String.format("%02x", progress));
				break;
			}

			// Red, green and blue at 255, 128 and 0 give #ff8000.
			hexText.setText(String.format("#%02x%02x%02x",
					redSeek.getProgress(), greenSeek
							.getProgress(), blueSeek.getProgress()));
			// The preview alpha is fixed at 0xff, matching the opaque color that
			// ColorDialogConfirmListener stores.
			colorPreview.setBackgroundColor(Color.argb(0xff,
					redSeek.getProgress(), greenSeek
							.getProgress(), blueSeek.getProgress()));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
