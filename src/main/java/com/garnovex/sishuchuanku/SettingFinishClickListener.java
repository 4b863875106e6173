/*
 * Click handler that ends the settings screen by calling setResultFinish on the
 * BookSettingActivity it was given, its only state.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class SettingFinishClickListener implements android.view.View.OnClickListener {

    final BookSettingActivity activity;

    public SettingFinishClickListener(BookSettingActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.setResultFinish();
    }

}
