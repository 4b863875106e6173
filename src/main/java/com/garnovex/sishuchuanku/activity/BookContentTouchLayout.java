/*
 * A touch layout for the reading screen that turns pages when given a gesture code. Depending on
 * the activity's frontArea value, it exchanges page state with the activity's ebookArea2, using
 * ebookArea3 as scratch space. It then plays a page-turn animation on ebookArea2 whose listener is
 * bound back to this layout. The layout must be created with a ReadBookContentActivity as its
 * context, because each gesture reads and writes that activity's fields while holding its monitor.
 */
package com.garnovex.sishuchuanku.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnovex.sishuchuanku.BackAreaAnimationListener;
import com.garnovex.sishuchuanku.FrontAreaAnimationListener;
import com.garnovex.sishuchuanku.LayoutTouchBase;
import com.garnovex.sishuchuanku.utils.PageTurnAnimation;

public class BookContentTouchLayout extends LayoutTouchBase {
	
	/**
	 * The owning activity, set once in each constructor. Every gesture reads its frontArea field
	 * and changes its ebookArea2 and ebookArea3 fields.
	 */
	public ReadBookContentActivity reader;
	
	public BookContentTouchLayout(Context context) {
		super(context);
		// This cast throws ClassCastException when the layout is built or inflated with any other
		// context, such as a wrapped or application context.
		reader = (ReadBookContentActivity) context;
	}

	public BookContentTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		reader = (ReadBookContentActivity) context;
	}

	/** Starts the page turn animation for the given gesture; always consumes the event. */
	public boolean dispatchGestureEvent(int gestureType) {
       	// Code 1 and any unlisted value run the front-area sequence with a
       	// FrontAreaAnimationListener, while code 2 runs the back-area sequence with a
       	// BackAreaAnimationListener. Each break sits inside its synchronized block, so it leaves
       	// the switch and no case falls through.
       	switch(gestureType){
			case 1:
				// Holding the activity's monitor keeps the state exchange and the animation start
				// together, relative to other code that also synchronizes on the activity.
				synchronized (reader) {
					if (true) {
						// A frontArea of -1 or 0 selects the exchange. Any other value just shows
						// this layout and leaves every area's state in place.
						if (reader.frontArea == - 1 || reader.frontArea == 0) {
							// ebookArea2 is saved into ebookArea3 before the next line overwrites
							// it, so this layout can then take ebookArea2's former state from
							// ebookArea3. Reversing these calls would lose that state.
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							// This layout is hidden so that ebookArea2, now holding this layout's
							// former state, is what shows during the turn.
							setVisibility(View.INVISIBLE);
						} else {
							setVisibility(View.VISIBLE);
						}
						// The animation is sized from this layout's current dimensions, which are
						// 0 until it has been laid out. The false flag is what sets this turn
						// apart from the back-area one.
						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), false);
						pageturn.setDuration(500);
						// The listener receives this layout rather than ebookArea2, so completion
						// handling comes back here even though ebookArea2 runs the animation.
						pageturn.setAnimationListener(new FrontAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					} else {
						if (reader.frontArea == -1 || reader.frontArea == 0) {
							reader.ebookArea2.setVisibility(View.VISIBLE);
						} else {
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							setVisibility(View.VISIBLE);
						}

						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), true);
						pageturn.setDuration(500);
						pageturn.setAnimationListener(new BackAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					}
					break;
				}
			case 2:
				synchronized (reader) {
					if (false) {
						if (reader.frontArea == - 1 || reader.frontArea == 0) {
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							setVisibility(View.INVISIBLE);
						} else {
							setVisibility(View.VISIBLE);
						}
						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), false);
						pageturn.setDuration(500);
						pageturn.setAnimationListener(new FrontAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					} else {
						// In the back-area sequence the test is inverted: -1 or 0 only shows
						// ebookArea2, while any other value does the exchange and leaves both
						// views visible.
						if (reader.frontArea == -1 || reader.frontArea == 0) {
							reader.ebookArea2.setVisibility(View.VISIBLE);
						} else {
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							setVisibility(View.VISIBLE);
						}

						// Apart from the true flag and the BackAreaAnimationListener, this turn is
						// built and started on ebookArea2 the same way as the front-area turn.
						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), true);
						pageturn.setDuration(500);
						pageturn.setAnimationListener(new BackAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					}
					break;
				}
			default:
				synchronized (reader) {
					if (true) {
						if (reader.frontArea == - 1 || reader.frontArea == 0) {
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							setVisibility(View.INVISIBLE);
						} else {
							setVisibility(View.VISIBLE);
						}
						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), false);
						pageturn.setDuration(500);
						pageturn.setAnimationListener(new FrontAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					} else {
						if (reader.frontArea == -1 || reader.frontArea == 0) {
							reader.ebookArea2.setVisibility(View.VISIBLE);
						} else {
							reader.ebookArea3.copyFrom(reader.ebookArea2);
							reader.ebookArea2.copyFrom(this);
							reader.ebookArea2.setVisibility(View.VISIBLE);
							copyFrom(reader.ebookArea3);
							setVisibility(View.VISIBLE);
						}

						PageTurnAnimation pageturn = new PageTurnAnimation(getWidth(), getHeight(), true);
						pageturn.setDuration(500);
						pageturn.setAnimationListener(new BackAreaAnimationListener(this));
						reader.ebookArea2.setPageTurnAnimation(pageturn);
						reader.ebookArea2.startPageTurn();
					}
					break;
				}
		}
		return true;
       }

}
