/*
 * When an animation starts, it makes the touch layout visible. When it ends, it hides ebookArea2
 * and turns frontArea from 1 to 0, leaving other values alone. Repeats are ignored.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.view.animation.Animation;

import com.garnovex.sishuchuanku.activity.BookContentTouchLayout;

public final class FrontAreaAnimationListener implements Animation.AnimationListener {
	final BookContentTouchLayout layout;

	public FrontAreaAnimationListener(BookContentTouchLayout layout) {
		super();
		this.layout = layout;
	}

	public final void onAnimationEnd(Animation animation) {
		// ebookArea2 is hidden whatever frontArea holds; only the frontArea update depends on its
		// value.
		layout.reader.ebookArea2.setVisibility(View.INVISIBLE);
		if (layout.reader.frontArea == 1) {
			layout.reader.frontArea = 0;
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		layout.setVisibility(View.VISIBLE);
	}

}
