/*
 * Moves the reader to the previous chapter by delegating to
 * ReadBookContentActivity.loadPrevChapter.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 上一章
 */
public final class PrevChapterClickListener implements View.OnClickListener {

    public PrevChapterClickListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
		activity.loadPrevChapter();
    }

    final ReadBookContentActivity activity;

}
