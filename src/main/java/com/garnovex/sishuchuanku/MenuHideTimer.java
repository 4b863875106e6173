/*
 * CountDownTimer that hides the reading activity's menu layout when the countdown ends, making it
 * invisible and playing an 800 ms fade-out; ticks do nothing.
 */
package com.garnovex.sishuchuanku;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class MenuHideTimer extends CountDownTimer {

    final ReadBookContentActivity activity;

    public MenuHideTimer(ReadBookContentActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    public final void onFinish() {
        // A menu that is already hidden is left alone, so the fade plays only when the menu was
        // visible at the moment the timer finished.
        if (activity.llShowMenu.getVisibility() == View.VISIBLE) {
            // The visibility is set before the animation starts, so the view is left invisible
            // once the fade completes.
            activity.llShowMenu.setVisibility(View.INVISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(activity.mContext, android.R.anim.fade_out);
            fadeOut.setDuration(800);
            activity.llShowMenu.startAnimation(fadeOut);
        }
    }

    public final void onTick(long millisUntilFinished) {
        // Do nothing;
    }
}
