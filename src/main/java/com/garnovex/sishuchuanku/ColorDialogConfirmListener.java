/*
 * Confirms the RGB color dialog. It reads the three channel SeekBars and writes the resulting
 * opaque color to one of four places chosen by type: the activity field, the matching color button
 * and the setting. It then applies the whole setting and closes the dialog. The type numbers match
 * the ones that ShadowColorClickListener and ColorPickClickListener pass to showColorSelectDialog.
 */
package com.garnovex.sishuchuanku;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class ColorDialogConfirmListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;
	
	/** 要设定的颜色种类 */
	final int type;
	
	/** RGB调节条RED,GREEN,BLUE */
	final SeekBar redSeek,greenSeek,blueSeek;
	
	/** 关闭dialog用 */
	final Dialog dialog;

	public ColorDialogConfirmListener(BookSettingActivity activity, int type, SeekBar redSeek, SeekBar greenSeek, SeekBar blueSeek, Dialog dialog) {
		this.activity = activity;
		this.type = type;
		this.redSeek = redSeek;
		this.greenSeek = greenSeek;
		this.blueSeek = blueSeek;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Type 0 is the shadow color, 1 the custom text color, 2 the custom background color and 3
		// the text color of the image theme. Any other value changes no color, but the setting is
		// still applied and the dialog still closed.
		switch (type) {
			case 0:
				// The alpha is fixed at 255, and each SeekBar's progress is used directly as its
				// channel. For example, bars at 255, 128 and 0 give opaque orange 0xFFFF8000.
				activity.textShadowColor = Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
				activity.btnShadowColor.setBackgroundColor(activity.textShadowColor);
				activity.setting.setTextShadowColor(activity.textShadowColor);
				break;
				
			case 1:
				activity.themeColorTextColor = Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
				activity.colorTextColor.setBackgroundColor(activity.themeColorTextColor);
				activity.setting.setCustomTextColor(activity.themeColorTextColor);
				break;
				
			case 2:
				activity.themeColorBgColor = Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
				activity.colorBgColor.setBackgroundColor(activity.themeColorBgColor);
				activity.setting.setCustomBgColor(activity.themeColorBgColor);
				break;
				
			case 3:
				activity.themeImageTextColor = Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
				activity.imageTextColor.setBackgroundColor(activity.themeImageTextColor);
				activity.setting.setCustomImageTextColor(activity.themeImageTextColor);
				break;
		}
		// Runs after the switch so the stored color is already in the setting. Applying comes
		// before dismissal.
		activity.applySetting(activity.setting);

		// 关闭Dialog
		dialog.dismiss();
	}
}
