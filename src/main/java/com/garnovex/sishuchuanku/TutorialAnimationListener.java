/*
 * Animation listener that shows the reading activity's section text when the tutorial animation
 * starts. When the animation ends it hides the tutorial layout and leaves the section text
 * visible.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.view.animation.Animation;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class TutorialAnimationListener implements Animation.AnimationListener {
    final ReadBookContentActivity activity;

    public TutorialAnimationListener(ReadBookContentActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationEnd(Animation animation) {
        activity.tutorialLayout.setVisibility(View.INVISIBLE);
        activity.txtSection.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        activity.txtSection.setVisibility(View.VISIBLE);
    }
}
