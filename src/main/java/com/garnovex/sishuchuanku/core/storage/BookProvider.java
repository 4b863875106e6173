/*
 * Exposes the book_item and book_chapter tables of book.db as a content provider under the
 * com.garnovex.sishuchuanku authority. A UriMatcher maps four path shapes to codes 1 to 4. Delete,
 * update and query use the code to pick the table and to turn path segments into escaped book_id
 * and chaper_id conditions, ANDed with any caller selection. Delete, update and each successful
 * insert notify observers on the request URI, and query cursors watch that same URI, so readers
 * refresh after changes. The helper is created in onCreate, and each call asks it for the database
 * it needs.
 */
package com.garnovex.sishuchuanku.core.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.garnovex.sishuchuanku.BookDbOpenHelper;

public class BookProvider extends ContentProvider {
    /**
     * Base URI of the provider; every matched path below sits under its data segment, e.g.
     * data/bookItem.
     */
    public static final Uri contentUri = Uri.parse("content://com.garnovex.sishuchuanku/data");
    private static final UriMatcher uriMatcher;
    private BookDbOpenHelper dbHelper = null;

    static {
        // Codes: 1 is all book rows, 2 is one book by id, 3 is all chapters of one book, and 4 is
        // one chapter of one book. The * wildcard matches any single segment, not just digits.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.garnovex.sishuchuanku", "data/bookItem", 1);
        uriMatcher.addURI("com.garnovex.sishuchuanku", "data/bookItem/*", 2);
        uriMatcher.addURI("com.garnovex.sishuchuanku", "data/bookChapter/*", 3);
        uriMatcher.addURI("com.garnovex.sishuchuanku", "data/bookChapter/*/*", 4);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("book_item", where, whereArgs);
                break;
            case 2:
                String segment = uri.getPathSegments().get(2);
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // widen the match: the where "a=1 OR b=2" becomes book_id='42' AND (a=1 OR b=2).
                count = db.delete("book_item",
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case 3:
                segment = uri.getPathSegments().get(2);
                count = db.delete("book_chapter",
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case 4:
                // Index 2 is the book id and index 3 the chapter id, so data/bookChapter/42/7
                // gives book_id='42' AND chaper_id='7'.
                String segment1 = uri.getPathSegments().get(2);
                String segment2 = uri.getPathSegments().get(3);
                count = db.delete("book_chapter",
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment1)
                        + " AND " + "chaper_id" + "=" + DatabaseUtils.sqlEscapeString(segment2)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("unknown URI: " + uri);
        }
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        // The code only selects the table; the path segments of codes 2 to 4 are not applied, so
        // the new row's ids come from values alone.
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "book_item";
                break;
            case 2:
                table = "book_item";
                break;
            case 3:
                table = "book_chapter";
                break;
            case 4:
                table = "book_chapter";
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported for " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, which falls through to the exception below.
        long rowId = db.insert(table, null, values);
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the request URI itself rather than a URI carrying the new row id.
            return uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Passes this provider, the file name book.db and version 2 to the helper; delete, insert
        // and update ask it for a writable database on each call, and query asks for a readable
        // one.
        dbHelper = new BookDbOpenHelper(this, getContext(), "book.db", null, 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("book_item");
                break;
            case 2:
                String segment = uri.getPathSegments().get(2);
                qb.setTables("book_item");
                // SQLiteQueryBuilder ANDs the appendWhere text with the caller's where, so the row
                // restriction from the path always holds.
                qb.appendWhere("book_id=" + DatabaseUtils.sqlEscapeString(segment));
                break;
            case 3:
                String segment1 = uri.getPathSegments().get(2);
                qb.setTables("book_chapter");
                qb.appendWhere("book_id=" + DatabaseUtils.sqlEscapeString(segment1));
                break;
            case 4:
                segment1 = uri.getPathSegments().get(2);
                String segment2 = uri.getPathSegments().get(3);
                qb.setTables("book_chapter");
                qb.appendWhere("book_id=" + DatabaseUtils.sqlEscapeString(segment1) + " AND " + "chaper_id" + "=" + DatabaseUtils.sqlEscapeString(segment2));
                break;
            default:
                throw new IllegalArgumentException("unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, so the notifyChange calls that writes make on
        // that URI reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Code 1 passes the caller's selection straight through, so a null where updates
                // every book row.
                count = db.update("book_item", values, where, whereArgs);
                break;
            case 2:
                String segment = uri.getPathSegments().get(2);
                count = db.update("book_item", values,
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case 3:
                segment = uri.getPathSegments().get(2);
                count = db.update("book_chapter", values,
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case 4:
                String segment1 = uri.getPathSegments().get(2);
                String segment2 = uri.getPathSegments().get(3);
                count = db.update("book_chapter", values,
                        "book_id=" + DatabaseUtils.sqlEscapeString(segment1)
                        + " AND " + "chaper_id" + "=" + DatabaseUtils.sqlEscapeString(segment2)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
