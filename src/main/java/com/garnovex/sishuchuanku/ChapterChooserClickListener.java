/*
 * Opens the chapter list for the book being read, passing the book id and current chapter number
 * as strings, and waits for the chosen chapter under REQUEST_CHAPTER_CODE.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.ChoiceChapterActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * 跳转到章节目录
 */
public final class ChapterChooserClickListener implements View.OnClickListener {

    public ChapterChooserClickListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View v) {
		// Imported books never open the list, and while loadDirState equals 1 the click is ignored
		// as well.
		if(!activity.bImportBook) {
			if(ReadBookContentActivity.loadDirState != 1) {
				Intent intent = new Intent();
				intent.putExtra("book_id", activity.bookItem.bookId);
				intent.putExtra("readed_chapter", String.valueOf(activity.nCurChapter));
				intent.setClass(activity.mContext, ChoiceChapterActivity.class);//跳转到文章目录列表
				activity.startActivityForResult(intent, activity.REQUEST_CHAPTER_CODE);
			}
		}
	}

    final ReadBookContentActivity activity;

}
