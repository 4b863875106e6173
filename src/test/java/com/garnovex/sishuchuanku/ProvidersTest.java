/*
 * Exercises the app's two exported content providers through the ContentResolver. The book test
 * inserts a book and a chapter under an id that contains a single quote. It then updates, queries
 * and deletes the book through its item URI, and reads the chapter back through BookDbHelper. The
 * settings test writes a conf row with ConfStore, finds the row's _id with a selection query, and
 * reads it again through an id-appended URI. It also checks the MIME type the provider reports for
 * the directory URI and for the passport URI.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the book provider and the settings provider. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/** Other apps reach a provider only when it is exported. */
	private static void assertExported(String authority) {
		// resolveContentProvider looks the authority up in the manifest Robolectric loaded; if no
		// provider matches, the call returns null and this line fails with a NullPointerException
		// instead of an assertion message.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(authority, 0).exported);
	}

	/**
	 * Takes the row count and closes the cursor, so a caller can count a query inline without
	 * leaving it open.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void bookProviderServesBooksAndChapters() {
		assertExported("com.garnovex.sishuchuanku");
		BookItem book = new BookItem();
		book.bookId = "it's";
		book.bookName = "Quoted";
		cr.insert(BookDbHelper.buildBookItemUri(null), BookItem.toContentValues(book));
		BookChapterItem chapter = new BookChapterItem();
		chapter.bookId = "it's";
		// The chapter id is stored as the int 2, yet the read below asks for it with the string
		// "2".
		chapter.chapterId = 2;
		chapter.chapterName = "Two";
		cr.insert(BookDbHelper.buildBookChapterUri("it's", null), BookChapterItem.toContentValues(chapter));

		Uri bookUri = BookDbHelper.buildBookItemUri("it's");
		ContentValues status = new ContentValues();
		status.put("book_status", 4);
		// update returns the number of rows changed, so 1 means the item URI matched only this
		// book.
		assertEquals(1, cr.update(bookUri, status, null, null));
		Cursor c = cr.query(bookUri, null, null, null, null);
		c.moveToFirst();
		assertEquals("Quoted", c.getString(c.getColumnIndexOrThrow("book_name")));
		assertEquals(4, c.getInt(c.getColumnIndexOrThrow("book_status")));
		c.close();
		assertEquals("Two", BookDbHelper.readBookChapterItem(cr, "it's", "2").chapterName);

		// The book is deleted through its item URI; the directory query with no selection then
		// finds no rows, because this was the only book inserted.
		assertEquals(1, cr.delete(bookUri, null, null));
		assertEquals(0, count(cr.query(BookDbHelper.buildBookItemUri(null), null, null, null, null)));
	}

	@Test
	public void settingsProviderServesConfRows() {
		assertExported("com.garnovex.sishuchuanku.login");
		ConfStore.setConfValue(cr, "account", "nickname", "Ann");
		// The group and the name are passed as ? arguments, not spliced into the selection text.
		Cursor c = cr.query(ConfStore.CONF_URI, null, "confgroup=? and name=?", new String[] {"account", "nickname"}, null);
		c.moveToFirst();
		long id = c.getLong(c.getColumnIndexOrThrow("_id"));
		c.close();

		Cursor row = cr.query(ContentUris.withAppendedId(ConfStore.CONF_URI, id), null, null, null, null);
		row.moveToFirst();
		assertEquals("Ann", row.getString(row.getColumnIndexOrThrow("value")));
		row.close();
		// getType answers per URI: the conf URI gets a cursor.dir type, and the passport URI gets
		// a cursor.item type.
		assertEquals("vnd.android.cursor.dir/vnd.borqs.uclientloginconf", cr.getType(ConfStore.CONF_URI));
		assertEquals("vnd.android.cursor.item/vnd.borqs.uclientloginobserv", cr.getType(ConfStore.ACCOUNT_PASSPORT_URI));
	}
}
