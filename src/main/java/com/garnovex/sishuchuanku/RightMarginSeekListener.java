/*
 * Connects the right-margin seek bar in BookSettingActivity to the settings. While the user drags,
 * it shows the progress in txtRight through a format string. When the drag stops, it saves the
 * progress as the right padding and applies the activity's setting.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class RightMarginSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final BookSettingActivity activity;

    final TextView txtRight;

    public RightMarginSeekListener(BookSettingActivity activity,
            TextView txtRight) {
        super();
        this.activity = activity;
        this.txtRight = txtRight;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Programmatic progress changes skip the label update, so the label follows only user
        // drags.
        if (!fromUser) {
            return;
        }
        txtRight.setText(String.format(activity.getString(R.string.conf_tag_fontsize_adjust),
                new Object[] {
                    Integer.valueOf(progress)
                }));
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs once per drag. setPaddingRight commits only a changed value, while applySetting is
     * called every time.
     */
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // save the new right padding and apply the setting
        activity.setting.setPaddingRight(seekBar.getProgress());
        activity.applySetting(activity.setting);
    }

}
