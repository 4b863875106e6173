/*
 * Closes the given dialog on click. Nothing is written to the setting, so SeekBar positions chosen
 * in the RGB dialog are discarded.
 */
package com.garnovex.sishuchuanku;

import android.app.Dialog;
import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// RGB调色盘取消确定关闭用
public final class DialogDismissListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;
	
	/** 关闭dialog用  */
	final Dialog dialog;

	public DialogDismissListener(BookSettingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
