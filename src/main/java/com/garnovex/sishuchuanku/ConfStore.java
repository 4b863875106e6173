/*
 * Reads and writes (group, name, value) rows of the configuration provider at CONF_URI.
 * getConfValue() returns the first matching value, setConfValue() queries and then updates or
 * inserts, and deleteConfGroup() removes a whole group. Each method logs its exceptions instead of
 * throwing them and closes its cursor, so a failure yields null or silently does nothing.
 * Selections are built by concatenating the group and name inside double quotes.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class ConfStore {
	private static final String TAG = "OMSConf";

	public static final Uri CONF_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/conf");
	public static final Uri ACCOUNT_USERID_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/observ/account/userid");
	public static final Uri ACCOUNT_PASSPORT_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/observ/account/passport");
	public static final Uri CITY_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/observ/city/current");
	public static final Uri TEMP_UNIT_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/observ/weather/unit");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_GROUP = "confgroup";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_VALUE = "value";

	/**
	 * Only the id and value columns are fetched, because callers already know the group and name.
	 */
	private static final String[] PROJECTION = new String[] { FIELD_ID,
			FIELD_VALUE };

	/**
	 * Returns null when no row matches or the query fails. If several rows match, the value from
	 * the first row the provider returns is used.
	 */
	public static final String getConfValue(ContentResolver cr,
			final String group, final String name) {
		Cursor cur = null;
		String result = null;

		try {
			cur = cr.query(CONF_URI, PROJECTION, (FIELD_GROUP + "=\"" + group
					+ "\" and " + FIELD_NAME + "=\"" + name + "\""), null, null);
			int cnt = cur.getCount();

			if (cnt > 0) {
				cur.moveToFirst();
				result = cur.getString(cur.getColumnIndexOrThrow(FIELD_VALUE));
			}
			cur.deactivate();
		} catch (Exception ex) {
			Log.e(TAG, "Exception:" + ex);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * The query and the write are separate calls, so the upsert is not atomic. The update changes
	 * every row that matches both group and name.
	 */
	public static final void setConfValue(ContentResolver cr,
			final String group, final String name, final String value) {
		Cursor cur = null;

		try {
			cur = cr.query(CONF_URI, PROJECTION, (FIELD_GROUP + "=\"" + group
					+ "\" and " + FIELD_NAME + "=\"" + name + "\""), null, null);
			ContentValues values = new ContentValues();
			values.put(FIELD_GROUP, group);
			values.put(FIELD_NAME, name);
			values.put(FIELD_VALUE, value);

			int cnt = cur.getCount();

			if (cnt > 0) {
				cr.update(CONF_URI, values, (FIELD_GROUP + "=\"" + group
						+ "\" and " + FIELD_NAME + "=\"" + name + "\""), null);
			} else {
				cr.insert(CONF_URI, values);
			}
			cur.deactivate();
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A null or empty group deletes nothing.
	 */
	public static final void deleteConfGroup(ContentResolver cr,
			final String group, final String name) {
		if (group != null && group.length() > 0) {
			try {
				int cnt = cr.delete(CONF_URI, (group != null && group.length() > 0 ? (FIELD_GROUP + "=\"" + group + "\"")
						: ""), null);
				// the whole group is deleted; the name is not used
				Log.d(TAG, "Delete cnt: " + cnt + ", group=" + group
						+ ", name=" + (String) null);
			} catch (Exception ex) {
				Log.e(TAG, "Exception: " + ex);
			}
		}
	}

}
