/*
 * Switches the settings screen to the format panel. It shows formatWrap, hides the common and text
 * panels, and highlights only the middle tab button.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class FormatTabClickListener implements View.OnClickListener {
	// 同步外部类成员变量
	final BookSettingActivity activity;

	public FormatTabClickListener(BookSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.commonWrap.setVisibility(View.GONE);
		activity.textWrap.setVisibility(View.GONE);
		activity.formatWrap.setVisibility(View.VISIBLE);

		activity.btnLeft.setBackgroundDrawable(null);
		activity.btnMiddle.setBackgroundResource(R.drawable.tab_middle_active);
		activity.btnRight.setBackgroundDrawable(null);
	}
}
