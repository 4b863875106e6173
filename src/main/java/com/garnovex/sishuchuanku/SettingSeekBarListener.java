package com.garnovex.sishuchuanku;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.BookSettingActivity;

public final class SettingSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final BookSettingActivity activity;

    final TextView txtRight;

    public SettingSeekBarListener(BookSettingActivity paramSettingAction,
            TextView paramTextView) {
        super();
        activity = paramSettingAction;
        txtRight = paramTextView;
    }

    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt,
            boolean paramBoolean) {
        // Progress changes made from code are ignored, so the label follows only user drags.
        if (!paramBoolean) {
            return;
        }
        // The label shows the raw progress through the conf_tag_fontsize_adjust format.
        txtRight.setText(String.format(activity.getString(R.string.conf_tag_fontsize_adjust),
                new Object[] {
                    Integer.valueOf(paramInt)
                }));
    }

    public final void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    /**
     * Saves once per gesture, when the drag ends. The progress shown with the font-size label is
     * stored as right padding, and setPaddingRight skips the commit when the value is unchanged.
     */
    public final void onStopTrackingTouch(SeekBar paramSeekBar) {
        // save the new right padding and apply the setting
        activity.setting.setPaddingRight(paramSeekBar.getProgress());
        activity.applySetting(activity.setting);
    }

}
