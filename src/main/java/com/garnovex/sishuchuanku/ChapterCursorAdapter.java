/*
 * Adapter for ChoiceChapterActivity's chapter list: the activity supplies the cursor and
 * curChapter, newView inflates a platform single-choice row and bindView fills it from a
 * BookChapterItem.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.garnovex.sishuchuanku.activity.ChoiceChapterActivity;

/**
 * The chapter list over the book_chapter rows: one row per chapter name, the chapter being read
 * checked. An item is the chapter id.
 */
public final class ChapterCursorAdapter extends CursorAdapter {
	final ChoiceChapterActivity activity;

	public ChapterCursorAdapter(Context context, ChoiceChapterActivity activity, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public Object getItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		// The id comes from the column spelled chaper_id, as the book_chapter table declares it.
		return Integer.valueOf(cursor.getInt(cursor.getColumnIndex("chaper_id")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		BookChapterItem item = BookChapterItem.fromCursor(cursor);
		CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		text.setText(item.chapterName);
		// curChapter is compared as text, so chapter id 12 is checked when curChapter is "12"; a
		// null curChapter checks no row.
		text.setChecked(String.valueOf(item.chapterId).equals(activity.curChapter));
	}
}
