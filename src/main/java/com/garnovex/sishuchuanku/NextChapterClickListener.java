/*
 * Moves the reader to the next chapter by delegating to ReadBookContentActivity.loadNextChapter.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 下一章
 */
public final class NextChapterClickListener implements View.OnClickListener {
	
    public NextChapterClickListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
		activity.loadNextChapter();
    }

    final ReadBookContentActivity activity;

}
