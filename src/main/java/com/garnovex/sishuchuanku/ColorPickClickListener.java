/*
 * Routes clicks on the custom color rows of the settings screen. The text color, background color
 * and image text color rows open the RGB dialog with types 1, 2 and 3. The image choose row
 * launches a picker for any image type.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// RGB调色盘
public final class ColorPickClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public ColorPickClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// A click does nothing unless the clicked view is enabled.
		if (view.isEnabled()) {
			switch (view.getId()) {
			case R.id.color_word:
				activity.showColorSelectDialog(activity, 1);
				break;

			case R.id.color_background:
				activity.showColorSelectDialog(activity, 2);
				break;

			case R.id.color_word_image:
				activity.showColorSelectDialog(activity, 3);
				break;

			case R.id.color_word_image_choose:
				// 图片从文档中取回
				Intent innerIntent = new Intent(Intent.ACTION_PICK);
				innerIntent.setType("image/*");
				// 从文档中取得内容
				activity.startActivityForResult(innerIntent, BookSettingActivity.REQUEST_FILE_PATH);
				break;
			}
		}
	}
}
