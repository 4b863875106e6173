/*
 * Runs when an animation on the reader's back area ends: if frontArea is -1 or 0, it hides
 * ebookArea and sets frontArea to 1. The start and repeat callbacks do nothing.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.view.animation.Animation;

import com.garnovex.sishuchuanku.activity.BookContentTouchLayout;

/**
 * book view area animation listener--back
 */
public final class BackAreaAnimationListener implements Animation.AnimationListener {

	final BookContentTouchLayout layout;

	public BackAreaAnimationListener(BookContentTouchLayout layout) {
		super();
		this.layout = layout;
	}

	public final void onAnimationEnd(Animation animation) {
		// When frontArea is already 1, or holds any other value, ebookArea keeps its visibility
		// and frontArea is left unchanged.
		if (layout.reader.frontArea == -1 || layout.reader.frontArea == 0) {
			layout.reader.ebookArea.setVisibility(View.INVISIBLE);
			layout.reader.frontArea = 1;
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
