/*
 * Switches the settings screen to the text panel. It highlights only the left tab button, shows
 * textWrap, and hides the common and format panels.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class TextTabClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public TextTabClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.btnLeft.setBackgroundResource(R.drawable.tab_left_active);
		activity.btnMiddle.setBackgroundDrawable(null);
		activity.btnRight.setBackgroundDrawable(null);
		
		activity.commonWrap.setVisibility(View.GONE);
		activity.textWrap.setVisibility(View.VISIBLE);
		activity.formatWrap.setVisibility(View.GONE);
	}
}
