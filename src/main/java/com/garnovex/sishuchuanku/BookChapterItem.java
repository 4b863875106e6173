/*
 * Converts a chapter record to and from database rows. toContentValues builds the four columns for
 * an insert or update, and fromCursor reads the same four columns from the cursor's current row,
 * so both methods must use the same key names, including chaper_id.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public final class BookChapterItem {
    public String bookId;
    public int chapterId;
    public String chapterName;
    private String timeStamp;

    /**
     * A null item is logged and yields null rather than a ContentValues, so callers must check the
     * result before handing it to the database.
     */
    public static ContentValues toContentValues(BookChapterItem bi) {
        if (bi == null) {
            Log.e("BookChapterItem", "bi is invalid param, BookMarkItem: " + bi);
            return null;
        } else {
            ContentValues cv = new ContentValues(4);
            cv.put("book_id", bi.bookId);
            cv.put("chaper_id", bi.chapterId);
            cv.put("chapter_name", bi.chapterName);
            cv.put("time_stamp", bi.timeStamp);
            return cv;
        }
    }

    /**
     * Reads from whatever row the cursor is positioned on, so the caller must move it to a valid
     * row first.
     */
    public static BookChapterItem fromCursor(Cursor cursor) {
        BookChapterItem ci = new BookChapterItem();
        ci.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
        ci.chapterId = cursor.getInt(cursor.getColumnIndex("chaper_id"));
        ci.chapterName = cursor.getString(cursor.getColumnIndex("chapter_name"));
        ci.timeStamp = cursor.getString(cursor.getColumnIndex("time_stamp"));
        return ci;
    }
}
