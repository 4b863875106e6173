/*
 * Runs on the thread that created it and routes the chapter list's load events back into
 * ChoiceChapterActivity; other message codes are ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.activity.ChoiceChapterActivity;

public final class ChapterHandler extends Handler {
	final ChoiceChapterActivity activity;

	public ChapterHandler(ChoiceChapterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 3 comes from ChapterPropertyLoadTask; 6 and 7 from onServiceCallback when the property
		// file download ends.
		switch (msg.what) {
		case 3:
			// The cursor is requeried first so the refresh sees the rows the parse just wrote.
			activity.chapterCursor.requery();
			activity.refreshListViewData();
			break;
		case 6:
			activity.loadPropertyFile();
			break;
		case 7:
			ChoiceChapterActivity.log.debug("download property failed...");
			activity.refreshListViewData();
			break;
		default:
			break;
		}
	}
}
