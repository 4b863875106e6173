/*
 * Holds a book record, turns it into a ContentValues row for the database, and derives a display
 * name for an imported text file. For a name made only of digits, resolveBookName takes a number
 * from a counter in the configuration store and stores that number plus one, so each such import
 * gets the next number.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

public final class BookItem {
    public String bookAuthor;
    public String bookId;
    public String bookName;
    public int bookOffset;
    public int bookStatus;
    public int chapterNum;
    public String timeStamp;
    public int downloadSize;
    public String downloadTime;
    public String fileEncode;
    public int fileSize;
    public int freeItem;
    public int isFinished;
    public int isUpdate;
    public int logoDefault;
    public int readedChapter;
    public int showTutorial;
    public String updatedInfo;
    public String updatedTime;

    /**
     * A null item is logged and yields null. Otherwise each field is written under its column key,
     * with the int fields stored as integers and the others as strings.
     */
    public static ContentValues toContentValues(BookItem bi) {
        if (bi == null) {
            Log.e("BookItem", "bi is invalid param, BookItem: " + bi);
            return null;
        } else {
            ContentValues cv = new ContentValues(13);
            cv.put("book_author", bi.bookAuthor);
            cv.put("book_id", bi.bookId);
            cv.put("book_name", bi.bookName);
            cv.put("book_status", bi.bookStatus);
            cv.put("chapter_num", bi.chapterNum);
            cv.put("download_size", bi.downloadSize);
            cv.put("file_encode", bi.fileEncode);
            cv.put("file_size", bi.fileSize);
            cv.put("free_item", bi.freeItem);
            cv.put("is_finished", bi.isFinished);
            cv.put("is_update", bi.isUpdate);
            cv.put("time_stamp", bi.timeStamp);
            cv.put("readed_chapter", bi.readedChapter);
            cv.put("book_off_set", bi.bookOffset);
            cv.put("updated_info", bi.updatedInfo);
            cv.put("updated_time", bi.updatedTime);
            cv.put("logo_default", bi.logoDefault);
            cv.put("show_tutorial", bi.showTutorial);
            cv.put("download_time", bi.downloadTime);
            return cv;
        }
    }

    // numeric file names are replaced by the next generated import index
    public static String resolveBookName(Context ctx, String fileName) {
        int idx = 0;
        String filename = fileName;
        // Drops everything from the first ".txt" onward, but only when it appears after index 0.
        // For example, "123.txt" becomes "123", while ".txt" stays as it is.
        if((idx = fileName.indexOf(".txt")) > 0) {
            filename = fileName.substring(0, idx);
        }

        boolean isNumericByBooks = false;
        String sValue;
        // Long.parseLong decides whether the name is numeric. A leading sign counts, so "-5" is
        // numeric, while a digit run too long for a long throws and is handled as a plain name.
        if(filename != null && filename.length() > 0) {
            try {
                Long.parseLong(filename);
                isNumericByBooks = true;
            } catch (Exception e) {
            }
        }

        if(isNumericByBooks) {
            // The counter is read with 1 as the fallback value.
            Long v = StringUtil.toLongOrDefault(ConfStore.getConfValue(ctx.getContentResolver(), "uclient_framework_cfg", "generate_import_book_index"), 1L);
            // The counter is advanced before the name is returned. For example, if the stored
            // value is 7, the result is "7" and "8" is written for the next numeric import.
            ConfStore.setConfValue(ctx.getContentResolver(), "uclient_framework_cfg", "generate_import_book_index", Long.toString(v +1L));
            sValue = String.valueOf(v);
        } else {
            // Non-numeric names keep their stripped form unchanged.
            sValue = filename;
        }
        return sValue;
    }
}
