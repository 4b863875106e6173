/*
 * Keeps the shelf's books in memory as one process-wide instance, backed by the book_item table
 * and a per-book read-count string in preferences. loadBooks fills two index-aligned lists,
 * bookItems and bookIds, and the add, update, schedule and delete methods change both lists at the
 * same index while mirroring the change to the database through BookDbHelper. File removal runs on
 * a separate thread, and widget refreshes follow any change to shelf membership or order.
 * saveBookList writes the list to a JSON file and then tears the instance down, so getInstance
 * must be called again afterwards.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookItemManager {
    private static BookItemManager instance = null;
    /**
     * This is replaced on every getInstance call, so later database and preference access uses the
     * most recently supplied context.
     */
    private static Context appContext;
    /**
     * bookItems and bookIds always stay index-aligned: bookIds.get(i) is the bookId of
     * bookItems.get(i), and lookups by id depend on this.
     */
    private ArrayList bookItems;
    private ArrayList bookIds;
    /**
     * Maps a book id to an Integer count. It is persisted as the "book_readed_cnt" preference in
     * the form "id:count,id:count".
     */
    private Map readedCounts;

    private BookItemManager() {
        loadBooks();
    }

    /**
     * The first call builds the instance and loads everything from the database, so that context
     * must already be able to reach the content resolver.
     */
    public static BookItemManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new BookItemManager();
        }
        return instance;
    }

    /**
     * This returns before any file is deleted, because each call starts its own thread.
     */
    private void deleteBookFiles(String bookId, boolean deleteLogo) {
        if (bookId == null) {
            Log.e("BookItemMng", "[deleteBookAllChapter] invalid param, bookId: " + bookId);
        } else {
            (new Thread (new BookFileDeleteTask(this, bookId, deleteLogo))).start();
        }
    }

    /**
     * Tells a placed home-screen widget (BookWidgetS keeps is_have_widget true while one is placed)
     * that the shelf's books changed, so it reloads them.
     */
    private void refreshWidget() {
        if (appContext.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE).getBoolean("is_have_widget", false)) {
            appContext.sendBroadcast(new Intent("com.garnovex.sishuchuanku.widget.action.REFLESH_WIDGET_UI"));
        }
    }

    private void loadBooks() {
        // The bookIds list is rebuilt from this result, so the database order becomes the
        // in-memory order.
        bookItems = BookDbHelper.readAllBooks(appContext.getContentResolver());

        bookIds = new ArrayList();
        readedCounts = new HashMap();
        if (bookItems != null && bookItems.size() > 0) {
            BookItem bookItem;
            bookItem = null;
            // The id is appended in the loop's update step, after each item is fetched, which
            // keeps both lists the same length.
            for (Iterator<?> iterator = bookItems.iterator(); iterator.hasNext(); bookIds.add(bookItem.bookId)) {
                bookItem = (BookItem) iterator.next();
            }
        }
        loadReadedCounts();
    }

    private void loadReadedCounts() {
        SharedPreferences prefs = appContext.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
        String counts = prefs.getString("book_readed_cnt", null);
        // A single-character value is ignored. Entries without exactly one colon are skipped, so
        // "a:3,b" loads only a.
        if (counts != null && counts.length() > 1) {
            String[] countArray = counts.split(",");
            if (countArray.length > 0) {
                String[] details;
                for (String item : countArray) {
                    details = item.split(":");
                    if (details.length == 2) {
                        try {
                            // Entries with an empty id, such as ":5", are dropped. A parse failure
                            // only skips that entry.
                            if (details[0] != null && details[0].length() > 0) {
                                readedCounts.put(details[0], Integer.valueOf(ParseUtil.parseIntOrDefault(details[1], 0)));
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns null both for a null id and for an id not on the shelf.
     */
    public final BookItem getBookItem(String bookId) {
        BookItem book = null;
        if (bookId == null) {
            Log.e("BookItemMng", "[getBookItem] invalid param, bookId: " + bookId);
        } else {
            int index = bookIds.indexOf(bookId);
            if (index >= 0) {
                book = (BookItem) bookItems.get(index);
            }
        }
        return book;
    }

    /**
     * Builds "bookId:chapterNum" pairs joined by commas. With true, it takes finished books with
     * status 4 or 5; with false, it takes the unread books from getUnreadBooks. Two books A with
     * 10 chapters and B with 3 give "A:10,B:3", and an empty selection gives "".
     */
    public final String getBookChapterSummary(boolean isFinished) {
        String result = "";
        ArrayList targetList;
        BookItem item;
        if (isFinished) {
            targetList = new ArrayList();
            if (bookItems != null && bookItems.size() > 0) {

                for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                    item = (BookItem) iterator.next();
                    if (item.isFinished == 1 && (item.bookStatus == 4 || item.bookStatus == 5)) {
                        targetList.add(item);
                    }
                }
            }
        } else {
            targetList = getUnreadBooks();
        }
        if (targetList != null && targetList.size() > 0) {
            int listSize = targetList.size();
            item = (BookItem) targetList.get(0);
            result = item.bookId + ":" + item.chapterNum;
            for (int i = 1; i < listSize; i++) {
                item = (BookItem) targetList.get(i);
                result = result + "," + item.bookId + ":" + item.chapterNum;
            }
        }
        return result;
    }

    /**
     * Writes every book as JSON to the user book-list file, or deletes that file when the shelf is
     * empty. It then clears all three collections and drops the singleton, so any further use of
     * this object needs a new getInstance.
     */
    public final void saveBookList() {
        if (bookItems != null && bookItems.size() > 0) {
            JSONObject bookListJson = new JSONObject();

            for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("book_id", item.bookId);
                    jsonObj.put("book_id", item.bookId);
                    jsonObj.put("book_name", item.bookName);
                    jsonObj.put("book_author", item.bookAuthor);
                    jsonObj.put("book_status", item.bookStatus);
                    jsonObj.put("chapter_num", item.chapterNum);
                    jsonObj.put("download_size", item.downloadSize);
                    jsonObj.put("file_encode", item.fileEncode);
                    jsonObj.put("file_size", item.fileSize);
                    jsonObj.put("free_item", item.freeItem);
                    jsonObj.put("is_finished", item.isFinished);
                    jsonObj.put("is_update", item.isUpdate);
                    jsonObj.put("time_stamp", item.timeStamp);
                    jsonObj.put("readed_chapter", item.readedChapter);
                    jsonObj.put("book_off_set", item.bookOffset);
                    jsonObj.put("updated_info", item.updatedInfo);
                    jsonObj.put("updated_time", item.updatedTime);
                    jsonObj.put("logo_default", item.logoDefault);
                    jsonObj.put("show_tutorial", item.showTutorial);
                    jsonObj.put("download_time", item.downloadTime);
                    // Entries are keyed by bookId, so two items with the same id leave only the
                    // later one.
                    bookListJson.putOpt(item.bookId, jsonObj);
                }
                catch (JSONException jsonEx) {
                    Log.e("saveUserBookList", "JSONException, jsonEx: " + jsonEx.toString());
                }
            }

            String bookJsonListString = null;
            bookJsonListString = bookListJson.toString();
            if (bookJsonListString != null) {
                String path = BookUrlPaths.getUserBookListFilePath();
                try {

                    File file = new File(path);
                    if (!BookDbHelper.fileIsExist(path)) {
                        file.createNewFile();
                    }
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    try {
                        // drop any longer previous content before writing
                        raf.setLength(0);
                        raf.write(bookJsonListString.getBytes("UTF-8"));
                    } finally {
                        raf.close();
                    }
                }
                catch (IOException ex) {
                    Log.e("saveUserBookList", "IOException, ex: " + ex.toString());
                }
            }
        } else {
            BookDbHelper.deleteDirectory(BookUrlPaths.getUserBookListFilePath());
        }
        if (bookItems != null) {
            bookItems.clear();
            bookItems = null;
        }
        if (bookIds != null) {
            bookIds.clear();
            bookIds = null;
        }
        if (readedCounts != null) {
            readedCounts.clear();
            readedCounts = null;
        }
        // The next getInstance builds a fresh manager that reloads from the database.
        instance = null;
    }

    /**
     * This overwrites any earlier count for the id, in memory only, until saveReadedCounts
     * persists it.
     */
    public final void setReadedCount(String bookId, Integer count) {
        readedCounts.put(bookId, count);
    }

    /**
     * This replaces the stored item at its current position without reordering it, and returns
     * false when the id is not on the shelf.
     */
    public final boolean updateBookItem(BookItem bookItem) {
        boolean isSuccess = false;

        if (bookItem != null && bookItem.bookId != null) {
            int index = bookIds.indexOf(bookItem.bookId);
            if (index >= 0) {
                bookItems.set(index, bookItem);
                BookDbHelper.updateBookItem(appContext.getContentResolver(), bookItem);
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } else {
            Log.e("BookItemMng", "[updateBookItem] invalid param, BookItem: " + bookItem);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Selects books with isFinished 0 and bookStatus 4.
     */
    public final ArrayList getUnreadBooks() {
        ArrayList unreadBooks = new ArrayList();
        if (bookItems != null && bookItems.size() > 0) {
            for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                if (item.isFinished == 0 && item.bookStatus == 4) {
                    unreadBooks.add(item);
                }
            }
        }
        return unreadBooks;
    }

    /**
     * Puts the book at the front of the shelf. If the id already exists, the old entry is first
     * removed from both lists and from the database, so it is never duplicated. An insert failure
     * is only printed, and the method still returns true.
     */
    public final boolean addBookItem(BookItem bookItem) {
        boolean isSuccess = false;

        if (bookItem != null && bookItem.bookId != null) {
            int index = bookIds.indexOf(bookItem.bookId);

            if (index >= 0) {
                bookItems.remove(index);
                bookIds.remove(index);
                BookDbHelper.deleteBookItem(appContext.getContentResolver(), bookItem.bookId);
            }
            bookItems.add(0, bookItem);
            bookIds.add(0, bookItem.bookId);
            try {
                BookDbHelper.insertBookItem(appContext.getContentResolver(), bookItem);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            refreshWidget();
            isSuccess = true;
        } else {
            Log.e("BookItemMng", "[AddBookItem] invalid param, BookItem: " + bookItem);
            isSuccess = false;
        }

        return isSuccess;
    }

    public final boolean isBookExist(String bookId) {
        boolean exists = false;
        if (bookId == null) {
            Log.e("BookItemMng", "[BookItemIsExist] invalid param, bookId: " + bookId);
            exists = false;
        } else {
            exists = bookIds.indexOf(bookId) >= 0;
        }
        return exists;
    }

    /**
     * Status values below 4 are treated as not yet downloaded, while getDownloadedBooks takes 4
     * and above, so together the two lists cover every book.
     */
    public final ArrayList getPendingBooks() {
        ArrayList pendingBooks = new ArrayList();
        if (bookItems != null && bookItems.size() > 0) {

            for (Iterator<?> iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                if (item.bookStatus < 4) {
                    pendingBooks.add(item);
                }
            }
        }
        return pendingBooks;
    }

    /**
     * Moves an existing book to the front and stores the passed object in place of the old one. An
     * unknown id is only logged and returns false without adding anything.
     */
    public final boolean scheduleBookItem(BookItem bookItem) {
        boolean isScheduled = false;
        if (bookItem != null && bookItem.bookId != null) {
            int index = bookIds.indexOf(bookItem.bookId);
            if (index >= 0) {
                bookItems.remove(index);
                bookIds.remove(index);
                bookItems.add(0, bookItem);
                bookIds.add(0, bookItem.bookId);
                BookDbHelper.updateBookItem(appContext.getContentResolver(), bookItem);
                refreshWidget();
                isScheduled = true;
            } else {
                Log.w("BookItemMng", "[schedullBookItem] bookId index < 0");
                isScheduled = false;
            }
        } else {
            Log.e("BookItemMng", "[schedullBookItem] invalid param, BookItem: " + bookItem);
            isScheduled = false;
        }
        return isScheduled;
    }

    /**
     * Compares against updatedInfo without regard to case, and only for books whose status is 6.
     */
    public final boolean hasUpdateInfo(String updatedInfo) {
        if (bookItems != null && bookItems.size() > 0) {
            for (Iterator<?> iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                if (item.bookStatus == 6 && item.updatedInfo.equalsIgnoreCase(updatedInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final ArrayList getDownloadedBooks() {
        ArrayList downloadedBooks = new ArrayList();
        if (bookItems != null && bookItems.size() > 0) {

            for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                if (item.bookStatus >= 4) {
                    downloadedBooks.add(item);
                }
            }
        }
        return downloadedBooks;
    }

    /**
     * Clears the chapter rows and book files but keeps the shelf entry and logo. The caller can
     * then download again under the same id.
     */
    public final boolean redownloadBook(String bookId) {
        boolean isStarted = false;
        if (bookId == null) {
            Log.e("BookItemMng", "[setRedownloadBook] invalid param, bookId: " + bookId);
            isStarted = false;
        } else {
            int index = bookIds.indexOf(bookId);
            if (index >= 0) {
                BookDbHelper.deleteBookChapter(appContext.getContentResolver(), bookId);
                deleteBookFiles(bookId, false);
                isStarted = true;
            } else {
                isStarted = false;
            }
        }
        return isStarted;
    }

    /**
     * A book counts as reading once readedChapter is above 0, whatever its download status.
     */
    public final ArrayList getReadingBooks() {
        ArrayList readingBooks = new ArrayList();
        if (bookItems != null && bookItems.size() > 0) {
            for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();

                if (item.readedChapter > 0) {
                    readingBooks.add(item);
                }
            }
        }
        return readingBooks;
    }

    /**
     * Full removal: both lists, the book row, its chapter rows, and its files including the logo,
     * followed by a widget refresh.
     */
    public final boolean deleteBookItem(String bookId) {
        boolean isSuccess = false;

        if (bookId == null) {
            Log.e("BookItemMng", "[deleteBookItem] invalid param, bookId: " + bookId);
            isSuccess = false;
        } else {
            int index = bookIds.indexOf(bookId);
            if (index >= 0) {
                bookItems.remove(index);
                bookIds.remove(index);
                BookDbHelper.deleteBookItem(appContext.getContentResolver(), bookId);
                BookDbHelper.deleteBookChapter(appContext.getContentResolver(), bookId);
                deleteBookFiles(bookId, true);
                refreshWidget();
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Books in status 1 or 3 whose downloadTime is older than ten hours are moved to status 2 and
     * saved.
     */
    public final void checkStaleDownloads() {
        if (bookItems != null && bookItems.size() > 0) {
            for (Iterator iterator = bookItems.iterator(); iterator.hasNext();) {
                BookItem item = (BookItem) iterator.next();
                if (item.bookStatus == 1 || item.bookStatus == 3) {
                    long startTime = 0L;
                    try {
                        startTime = Long.parseLong(item.downloadTime);
                    }
                    catch (NumberFormatException nfe) {
                        startTime = System.currentTimeMillis();
                        item.downloadTime = String.valueOf(startTime);
                        updateBookItem(item);
                    }
                    long currentTime = System.currentTimeMillis();
                    // For example, a start 11 hours ago gives 39,600,000 ms, which exceeds
                    // 36,000,000 and triggers the change.
                    long duration = currentTime - startTime;
                    // downloads running longer than 10 hours are marked with status 2
                    if (duration > 36000000L) {
                        item.bookStatus = 2;
                        updateBookItem(item);
                    }
                }
            }
        }
    }

    /**
     * Unlike deleteBookItem, this leaves chapter rows and files on disk and removes only the shelf
     * entry and its book row.
     */
    public final boolean deleteImportBook(String bookId) {
        boolean result = false;
        if (bookId == null) {
            Log.e("BookItemMng", "[deleteImportBook] invalid param, bookId: " + bookId);
            result = false;
        } else {
            int index = bookIds.indexOf(bookId);
            if (index >= 0) {
                bookItems.remove(index);
                bookIds.remove(index);
                BookDbHelper.deleteBookItem(appContext.getContentResolver(), bookId);
                refreshWidget();
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Unknown ids and stored counts of zero or less both return 0.
     */
    public final Integer getReadedCount(String bookId) {
        Integer resultCount;

        if (readedCounts.containsKey(bookId)) {
            int count = ((Integer) readedCounts.get(bookId)).intValue();
            if (count > 0) {
                resultCount = Integer.valueOf(count);
            } else {
                resultCount = Integer.valueOf(0);
            }
        } else {
            resultCount = Integer.valueOf(0);
        }
        return resultCount;
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public final void saveReadedCounts() {
        SharedPreferences prefs = appContext.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("book_readed_cnt", serializeReadedCounts());
        editor.commit();
    }

    public final void clearReadedCounts() {
        readedCounts.clear();
    }

    /**
     * Produces the format loadReadedCounts reads. HashMap order is unspecified, so {a=3, b=5} may
     * come out as "a:3,b:5" or "b:5,a:3".
     */
    public final String serializeReadedCounts() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Iterator iterator = readedCounts.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            Integer count = (Integer) readedCounts.get(key);
            if (!isFirst) {
                sb.append(",");
            }
            sb.append(key).append(":").append(count);
            isFirst = false;
        }

        return sb.toString();
    }
}
