/*
 * Handles a tap on one of the seven theme rows. It maps the row to a theme id, records it as
 * selectedItem and moves the check mark to that row. It then stores the theme in the setting and
 * applies it. The last two rows also enable their own color controls and copy their saved colors
 * into the setting.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

// 主题切换事件
public final class ThemeOptionClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public ThemeOptionClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Each case keeps theme and selectedItem equal, so the checked row always matches the
		// theme passed to setThemeId.
		int theme = 0;
		
		// Rows item1 to item5 set only the theme and selection, and leave the custom color and
		// image controls as they were.
		switch (view.getId()) {
		case R.id.item1:
			theme = 0;
			activity.selectedItem = 0;
			break;
		case R.id.item2:
			theme = 1;
			activity.selectedItem = 1;
			break;
		case R.id.item3:
			theme = 2;
			activity.selectedItem = 2;
			break;
		case R.id.item4:
			theme = 3;
			activity.selectedItem = 3;
			break;
		case R.id.item5:
			theme = 4;
			activity.selectedItem = 4;
			break;
		case R.id.item6:
			theme = 5;
			// The custom color theme enables the color rows and disables the image rows. It then
			// copies the saved custom text and background colors into the setting.
			activity.selectedItem = 5;
			// 自定义主题时背景色和字色切换
			activity.setCustomColorEnabled(true);
			activity.setCustomImageEnabled(false);
			// 自定义主题时也要设定字体颜色
			activity.setting.setTextColor(activity.themeColorTextColor);
			activity.setting.setTextBackgroundColor(activity.themeColorBgColor);
			break;
		// The image theme swaps which controls are enabled and copies only the image text color.
		// The background color in the setting is left as is.
		case R.id.item7:
			theme = 6;
			activity.selectedItem = 6;
			activity.setCustomColorEnabled(false);
			activity.setCustomImageEnabled(true);
			activity.setting.setTextColor(activity.themeImageTextColor);
			break;
		}
		
		// Loop全部listitem,去掉前面的框打勾标记
		for (int i = 0; i < activity.themeItems.length; i++) {
			activity.themeItems[i].setChecked(false);
		}
		activity.themeItems[activity.selectedItem].setChecked(true);
		
		// The theme id is set before applySetting, so the applied setting carries the new theme.
		activity.setting.setThemeId(theme);
		activity.applySetting(activity.setting);
	}
}
