/*
 * Switches the settings screen to the common panel. It shows commonWrap, hides the text and format
 * panels, and highlights only the right tab button.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class CommonTabClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public CommonTabClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.commonWrap.setVisibility(View.VISIBLE);
		activity.textWrap.setVisibility(View.GONE);
		activity.formatWrap.setVisibility(View.GONE);

		// Clearing the other two backgrounds keeps exactly one tab highlighted. The text and
		// format tab listeners follow the same pattern.
		activity.btnLeft.setBackgroundDrawable(null);
		activity.btnMiddle.setBackgroundDrawable(null);
		activity.btnRight.setBackgroundResource(R.drawable.tab_right_active);
	}
}
