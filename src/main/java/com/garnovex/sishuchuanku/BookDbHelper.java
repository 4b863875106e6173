/*
 * Wraps a ContentResolver around BookProvider's content URIs to read, insert, update and delete
 * book and chapter rows, and adds a few file helpers and a download dispatcher. URIs come from
 * buildBookItemUri and buildBookChapterUri, which append "bookItem" or "bookChapter" and then ids
 * to BookProvider.contentUri. Every database method starts from one of these URIs. The static
 * methods check their arguments, log, and return null or false instead of throwing. Only
 * performDownloadAction uses instance state: it reads the book through BookItemManager and drives
 * the BookListManager held in downloader.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnovex.sishuchuanku.core.storage.BookProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class BookDbHelper {
    /**
     * Used by performDownloadAction for its context, its handler and the download calls; the
     * no-argument constructor leaves it null, so it must be set before that method runs.
     */
    public BookListManager downloader;

    public BookDbHelper() {
    }

    public BookDbHelper(BookListManager m) {
        downloader = m;
    }

    /**
     * Returns the book collection URI when bookId is null or empty, and that book's URI otherwise;
     * for example, "b7" gives contentUri/bookItem/b7. readAllBooks and insertBookItem pass null to
     * get the collection URI.
     */
    public static Uri buildBookItemUri(String bookId) {
        Uri uri = Uri.withAppendedPath(BookProvider.contentUri, "bookItem");
        if (bookId != null && bookId.length() > 0) {
            uri = Uri.withAppendedPath(uri, bookId);
        }
        return uri;
    }

    /**
     * Logs and returns null when bookId is null or empty. With a chapterId the result is
     * contentUri/bookChapter/<bookId>/<chapterId>; without one it addresses every chapter of the
     * book, so ("b7", null) gives contentUri/bookChapter/b7.
     */
    public static Uri buildBookChapterUri(String bookId, String chapterId) {
        Uri uri = null;

        if (bookId != null && bookId.length() > 0) {
            uri = Uri.withAppendedPath(BookProvider.contentUri, "bookChapter");
            uri = Uri.withAppendedPath(uri, bookId);

            if (chapterId != null && chapterId.length() > 0) {
                uri = Uri.withAppendedPath(uri, chapterId);
            }
        } else {
            Log.d("BookDBHelper", "[mkBookChapterPath] invalide param, bookId: " + bookId);
        }

        return uri;
    }

    /**
     * Returns null for a null argument, a null cursor or an empty result. Otherwise only the first
     * row is converted by BookChapterItem.fromCursor, and the cursor is closed before returning.
     */
    public static BookChapterItem readBookChapterItem(ContentResolver cr,
                                                      String bookId, String chapterId) {
        if (cr == null || bookId == null || chapterId == null) {
            Log.e("BookDBHelper", "[readBookChapterItem] Invalid param. cr: " + cr
                    + ", bookId: " + bookId + ", chapterId: " + chapterId);
            return null;
        }

        Uri uri = buildBookChapterUri(bookId, chapterId);
        // Query by the exact Uri. The "selection" and "selectionArgs" should be null.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            BookChapterItem bci = BookChapterItem.fromCursor(cursor);
            cursor.close();

            return bci;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns null only for a null resolver. Otherwise it returns a list, empty when the cursor is
     * null or has no rows, of BookItem objects filled column by column, with the newest time_stamp
     * first.
     */
    public static ArrayList readAllBooks(ContentResolver cr) {
        if (cr == null) {
            Log.e("BookDBHelper", "[readAllBook] Invalid param. cr: " + cr);
            return null;
        }

        ArrayList<BookItem> bookList = new ArrayList<BookItem>();
        Uri allBookUri = buildBookItemUri(null);
        StringBuffer orderBy = new StringBuffer(10);
        orderBy.append("time_stamp").append(" DESC");
        // The projection is null, so the provider chooses the columns; every column read below
        // must be among them for getColumnIndex to find it.
        Cursor cur = cr.query(allBookUri, null, null, null, orderBy.toString());
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    BookItem book = new BookItem();
                    book.bookAuthor = cur.getString(cur.getColumnIndex("book_author"));
                    book.bookId = cur.getString(cur.getColumnIndex("book_id"));
                    book.bookName = cur.getString(cur.getColumnIndex("book_name"));
                    book.bookStatus = cur.getInt(cur.getColumnIndex("book_status"));
                    book.chapterNum = cur.getInt(cur.getColumnIndex("chapter_num"));
                    book.downloadSize = cur.getInt(cur.getColumnIndex("download_size"));
                    book.fileEncode = cur.getString(cur.getColumnIndex("file_encode"));
                    book.fileSize = cur.getInt(cur.getColumnIndex("file_size"));
                    book.freeItem = cur.getInt(cur.getColumnIndex("free_item"));
                    book.isFinished = cur.getInt(cur.getColumnIndex("is_finished"));
                    book.isUpdate = cur.getInt(cur.getColumnIndex("is_update"));
                    book.timeStamp = cur.getString(cur.getColumnIndex("time_stamp"));
                    book.readedChapter = cur.getInt(cur.getColumnIndex("readed_chapter"));
                    book.bookOffset = cur.getInt(cur.getColumnIndex("book_off_set"));
                    book.updatedInfo = cur.getString(cur.getColumnIndex("updated_info"));
                    book.updatedTime = cur.getString(cur.getColumnIndex("updated_time"));
                    book.logoDefault = cur.getInt(cur.getColumnIndex("logo_default"));
                    book.showTutorial = cur.getInt(cur.getColumnIndex("show_tutorial"));
                    //put download time to struct
                    book.downloadTime = cur.getString(cur.getColumnIndex("download_time"));
                    bookList.add(book);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return bookList;
    }

    /**
     * Works like readAllBooks: null only for a bad argument, otherwise a possibly empty list of
     * BookChapterItem in ascending chaper_id order, read from the whole-book chapter URI.
     */
    public static ArrayList readBookAllChapters(ContentResolver cr, String bookId) {
        if (cr == null || bookId == null) {
            Log.e("BookDBHelper", "[readBookAllChapter] Invalid param. cr: "
                    + cr + ", bookId: " + bookId);
            return null;
        }

        ArrayList<BookChapterItem> chapters = new ArrayList<BookChapterItem>();
        Uri allChaptersByBookIDUri = buildBookChapterUri(bookId, null);
        StringBuffer orderBy = new StringBuffer(10);
        orderBy.append("chaper_id").append(" ASC");
        Cursor cur = cr.query(allChaptersByBookIDUri, null, null, null, orderBy.toString());
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    BookChapterItem bci = BookChapterItem.fromCursor(cur);
                    chapters.add(bci);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return chapters;
    }

    /**
     * Only a negative chapterId is rejected, so chapter 0 is accepted. The number becomes the last
     * URI segment: bookId "b7" with chapterId 3 gives .../bookChapter/b7/3.
     */
    public static boolean updateBookChapterItem(ContentResolver cr,
                                                BookChapterItem bci) {
        if (cr == null || bci == null || bci.bookId == null || bci.chapterId < 0) {
            Log.e("BookDBHelper", "[updateBookChapterItem] Invalid param. cr: "
                    + cr + ", BookChapterItem: " + bci + ", bci.bookId: "
                    + (bci != null ? bci.bookId : null) + ", bci.chapterId: "
                    + (bci != null ? String.valueOf(bci.chapterId) : null));
            return false;
        }

        boolean success = false;
        Uri bookChapterItemUri = buildBookChapterUri(bci.bookId,
                String.valueOf(bci.chapterId));
        try {
            // Data recover when the data wrong.
            ContentValues cv = BookChapterItem.toContentValues(bci);
            int res = cr.update(bookChapterItemUri, cv, null, null);
            // Any count other than exactly one, whether zero or several, deletes every row at this
            // URI and inserts cv again, leaving one row. The result still follows the update
            // count: zero matched rows returns false although the insert ran, and two returns
            // true.
            if (res != 1) {
                Log.w("BookDBHelper", "Delete the repeated rows..");
                cr.delete(bookChapterItemUri, null, null);
                cr.insert(bookChapterItemUri, cv);
            }
            success = res > 0;
        } catch (Exception e) {
            success = false;
            Log.e("BookDBHelper", "Exception", e);
        }
        return success;
    }


    /**
     * Inserts at the collection URI; success means the provider returned a non-null row URI.
     * Exceptions from the provider reach the caller here.
     */
    public static boolean insertBookItem(ContentResolver cr, BookItem bi) {
        if (cr == null || bi == null) {
            Log.e("BookDBHelper", "[insertBookItem] Invalid param. cr: "
                    + cr + ", bi: " + bi);
            return false;
        }
        boolean success = false;
        Uri bookItemUri = buildBookItemUri(null);
        ContentValues value = BookItem.toContentValues(bi);
        Uri newUri = cr.insert(bookItemUri, value);
        if (newUri != null) {
            success = true;
        }
        return success;
    }

    /**
     * Uses the same repair as updateBookChapterItem: if the update does not touch exactly one row,
     * rows at the URI are deleted and cv is inserted again. The result is true only when the
     * update itself touched a row.
     */
    public static boolean updateBookItem(ContentResolver cr, BookItem bi) {
        if (cr == null || bi == null) {
            Log.e("BookDBHelper", "[updateBookItem] Invalid param. cr: "
                    + cr + ", BookItem: " + bi);
            return false;
        }
        boolean success = false;
        // The URI names a single book only when bi.bookId is non-empty; otherwise buildBookItemUri
        // returns the collection URI.
        Uri bookItemUri = buildBookItemUri(bi.bookId);
        try {
            ContentValues cv = BookItem.toContentValues(bi);
            int res = cr.update(bookItemUri, cv, null, null);
            if (res != 1) {
                Log.w("BookDBHelper", "Delete the repeated rows..");
                cr.delete(bookItemUri, null, null);
                cr.insert(bookItemUri, cv);
            }
            success = res > 0;
        } catch (Exception e) {
            success = false;
            Log.e("BookDBHelper", "Exception", e);
        }
        return success;
    }


    /**
     * Returns true when at least one row was deleted; provider exceptions are logged and turn into
     * false.
     */
    public static boolean deleteBookItem(ContentResolver cr, String bookId) {
        if (cr == null || bookId == null) {
            Log.e("BookDBHelper", "[deleteBookItem] Invalid param. cr: "
                    + cr + ", BookId: " + bookId);
            return false;
        }

        boolean success = false;
        Uri bookItemUri = BookDbHelper.buildBookItemUri(bookId);

        try {
            int deletedRows = cr.delete(bookItemUri, null, null);

            // Notifies the collection URI rather than the item URI, so observers of the whole book
            // list learn of the removal.
            cr.notifyChange(buildBookItemUri(null), null);

            success = deletedRows > 0;
        } catch (Exception e) {
            success = false;
            Log.e("BookDBHelper", "Exception", e);
        }

        return success;
    }

    /**
     * A null or empty path is logged and reported as not existing.
     */
    public static boolean fileIsExist(String filePath) {
        boolean exists = false;
        if (filePath != null && filePath.length() > 0) {
            File f = new File(filePath);
            exists = f.exists();
        } else {
            Log.e("BookDBHelper", "[fileIsExist] filePath param invalid, filePath: " + filePath);
        }

        return exists;
    }

    /**
     * Returns an open FileInputStream, which the caller must close, or null when the path is null,
     * the file is absent or opening fails.
     */
    public static InputStream readFile(String filePath) {
        if (filePath == null) {
            Log.e("BookDBHelper", "[readFile] Invalid param. filePath: " + filePath);
            return null;
        }

        FileInputStream fis = null;
        try {
            if (fileIsExist(filePath)) {
                File f = new File(filePath);
                fis = new FileInputStream(f);
            }
        } catch (Exception e) {
            Log.e("BookDBHelper", "Exception ", e);
            fis = null;
        }
        return fis;
    }


    /**
     * Removes every chapter row of one book with a single delete on the whole-book chapter URI,
     * then notifies that same URI. Returns true only when some row was removed.
     */
    public static boolean deleteBookChapter(ContentResolver cr, String bookId) {
        if (cr == null || bookId == null) {
            Log.e("BookDBHelper", "[deleteBookChapter] Invalid param. cr: "
                    + cr + ", BookId: " + bookId);
            return false;
        }
        boolean success = false;

        try {
            // Delete all chapter items of a book from the database by a single
            // Uri
            Uri bookChapterUri = BookDbHelper.buildBookChapterUri(bookId, null);
            int deletedRows = cr.delete(bookChapterUri, null, null);
            cr.notifyChange(buildBookChapterUri(bookId, null), null);

            success = deletedRows > 0;
        } catch (Exception e) {
            success = false;
            Log.e("BookDBHelper", "Exception", e);
        }

        return success;
    }

    /**
     * Returns false for a null or absent path. Otherwise it returns true without checking any
     * delete result. A child that is a non-empty directory stays, and so does this directory,
     * because File.delete removes only empty directories. A plain file path is deleted directly.
     */
    public static boolean deleteDirectory(String filePath) {
        if (filePath == null) {
            Log.e("BookDBHelper", "[deleteDirectory] Invalid param. filePath: " + filePath);
            return false;
        }
        boolean success = false;
        File dir = new File(filePath);
        if (!dir.exists()) {
            return false;
        }

        // Only the direct children are deleted, then the directory itself.
        File[] files = null;
        if (dir.isDirectory()) {
            files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        dir.delete();
        success = true;
        return success;
    }

    /**
     * Does nothing for a null or empty bookId, or when BookItemManager has no item for it. Types 0
     * and 1 change the item, start downloads, save the item and send empty message 3 on the
     * downloader's handler. Types 2 and 3 pass updatedInfo to processRedownloadBook. Other values
     * are only logged.
     */
    public void performDownloadAction(String bookId,int downloadType) {
        if (bookId != null && bookId.length() > 0) {
            BookItem item = BookItemManager.getInstance(downloader.mContext).getBookItem(bookId);
            if (item != null) {
                // 0: whole book, 1: updated chapters, 3 and 2: re-download without / with the finished flag
                if (downloadType == 0) {
                    item.bookStatus = 1;
                    downloader.downloadBook(bookId);
                    BookItemManager.getInstance(downloader.mContext).updateBookItem(item);
                    downloader.mHander.sendEmptyMessage(3);
                } else if (downloadType == 1) {
                    // Clears the update flag, then reads updatedInfo as chapter ids joined by "-".
                    // "12-13-14" starts downloads for 12, 13 and 14. "12", or a string whose only
                    // dash is at index 0, is passed whole as one id.
                    item.isUpdate = 0;
                    String chapterIds = item.updatedInfo;
                    if (chapterIds.indexOf("-") > 0) {
                        String[] split = chapterIds.split("-");
                        for (String chapId : split) {
                            downloader.downloadBookSerialChapter(bookId, chapId);
                        }
                    } else {
                        downloader.downloadBookSerialChapter(bookId, chapterIds);
                    }
                    BookItemManager.getInstance(downloader.mContext).updateBookItem(item);
                    downloader.mHander.sendEmptyMessage(3);
                } else if (downloadType == 3) {
                    downloader.processRedownloadBook(bookId, item.updatedInfo, false);
                } else if (downloadType == 2) {
                    downloader.processRedownloadBook(bookId, item.updatedInfo, true);
                } else {
                    BookListManager.log.debug("unkown download type from adapter call back");
                }
            }
        }
    }
}
