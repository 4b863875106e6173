/*
 * Content provider for a single configuration table, OMSConfTable, whose database is opened once
 * in onCreate through ConfDbHelper. Query, delete and update turn a matched row URI into an _id
 * condition ANDed with the caller's selection. Insert returns a row URI built on
 * ConfStore.CONF_URI. Each change is reported to observers with notifyChange, and query cursors
 * are registered on the request URI.
 */
package com.garnovex.sishuchuanku.core.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.sishuchuanku.ConfDbHelper;
import com.garnovex.sishuchuanku.ConfStore;

/**
 * Serves OMSConfTable under the com.garnovex.sishuchuanku.login authority. Code 1 is the whole
 * table and code 2 is one row by _id.
 */
public class MSpacesLoginClientProvider extends ContentProvider{

    private static final UriMatcher uriMatcher;

    private SQLiteOpenHelper dbHelper = null;
	private SQLiteDatabase database = null;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.garnovex.sishuchuanku.login",
                "conf", 1);
		// The # wildcard matches only a numeric segment, so code 2 accepts conf/5 but not
		// conf/abc.
		uriMatcher.addURI("com.garnovex.sishuchuanku.login",
                "conf/#", 2);
    }
	
	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		int count;
		switch(uriMatcher.match(uri)){
		case 1: {
			// Delete, insert and query use the database opened in onCreate; with a null
			// whereClause, every row is deleted.
			count = database.delete("OMSConfTable", whereClause, whereArgs);
			break;
		}
		// delete one row by id
		case 2: {
            // For .../conf/5 the segments are conf and 5, so index 1 is the id; the # pattern has
            // already required it to be digits before it is joined into the clause.
            final String segment = uri.getPathSegments().get(1);
            count = database.delete("OMSConfTable",	
            		"_id" + "=" + segment +
                    (!TextUtils.isEmpty(whereClause) ? " AND (" + whereClause + ")" : ""),
                    whereArgs);
            break;
		}
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// These two account URIs are compared as whole URIs before the matcher runs, and both
		// report an item type.
		if (ConfStore.ACCOUNT_PASSPORT_URI.equals(uri)
			|| ConfStore.ACCOUNT_USERID_URI.equals(uri)) {
			return "vnd.android.cursor.item/vnd.borqs.uclientloginobserv";
		}
	
		switch(uriMatcher.match(uri)){
		case 1: return "vnd.android.cursor.dir/vnd.borqs.uclientloginconf";
		case 2: return "vnd.android.cursor.item/vnd.borqs.uclientloginconf";
		default: throw new IllegalArgumentException("Unknown URI" +  uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if(uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
        }
		// Values are copied so the caller's object is not changed. With no values, the null column
		// hack "value" lets SQLite insert a row whose value is NULL instead of rejecting an empty
		// insert.
		ContentValues conf = (values != null) ? new ContentValues(values)
                : new ContentValues();
		final String insertNullColumn = "value";
		long conf_id = database.insert("OMSConfTable", insertNullColumn, conf);

		if (conf_id > 0) {
			// Notifies on the new row's URI rather than the request URI; for example, id 12 gives
			// CONF_URI/12, which is also returned.
			Uri rowUri = ContentUris.withAppendedId(ConfStore.CONF_URI, conf_id);
            getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);	
	}

	@Override
	public boolean onCreate() {
		Log.d("MSpacesLoginClientProvider", "onCreate");
		dbHelper = new ConfDbHelper(getContext());
		// The database is opened eagerly, and returning false when it is null tells the system the
		// provider failed to start.
		database = dbHelper.getWritableDatabase();
		if (database == null) {
			Log.e("MSpacesLoginClientProvider", "fail to open omsconf db");
		}
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch(uriMatcher.match(uri)){
		case 1:
			qb.setTables("OMSConfTable");
			break;
		case 2:
			qb.setTables("OMSConfTable");
            // The builder ANDs this _id condition with the caller's where.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}

        Cursor ret = qb.query(database, projection, where, whereArgs, null, null, sortOrder);
        ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		// Unlike the other methods, update asks the helper for a writable database again instead
		// of using the field.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
	        count = db.update("OMSConfTable", values, whereClause,
	                whereArgs);
	        break;
	    case 2:
	        String segment = uri.getPathSegments().get(1);
	        count = db.update("OMSConfTable", values,
	                "_id" + "=" + segment
	                        + (!TextUtils.isEmpty(whereClause) ? " AND ("
	                                + whereClause + ')' : ""), whereArgs);
	        break;
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}
}
