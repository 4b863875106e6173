/*
 * Imports plain-text books through the file browser, as a user would, and checks that the reader
 * decodes each one with the encoding the app detected. importFile taps down from the root through
 * each folder of the file's canonical parent path, taps the file, and confirms the dialog. It then
 * finds the new shelf entry by status 6 and the stored path. The books are written to JUnit
 * temporary folders, and each test starts a fresh app process through TestHost.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Job 10: a UTF-8 and a GBK .txt picked from the file browser, imported and read. */
@RunWith(RobolectricTestRunner.class)
public class ImportBookTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	private static void tap(ListView list, String name) {
		// Row 0 is skipped, and rows are matched by the name of the File the adapter returns. An
		// unknown name fails the test instead of tapping a wrong row.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Browses from "/" to the file and confirms the import, as the user does. */
	private static BookItem importFile(File file) throws Exception {
		ImportBookActivity browser = Robolectric.buildActivity(ImportBookActivity.class).setup().get();
		ListView list = browser.findViewById(R.id.ListView_show_file_list);
		// The canonical path, less its leading slash, splits into folder names, so a parent like
		// /tmp/x/books taps tmp, x and books in that order. Symbolic links are resolved first.
		for (String name : file.getParentFile().getCanonicalPath().substring(1).split("/")) {
			tap(list, name);
		}
		tap(list, file.getName());
		// Tapping a file brings up a confirm dialog, and its positive button starts the import.
		// Idling the main looper afterwards lets posted work run before the shelf is searched.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		for (Object o : BookItemManager.getInstance(RuntimeEnvironment.getApplication()).getDownloadedBooks()) {
			BookItem b = (BookItem) o;
			// An imported book is told apart by status 6 and by updatedInfo holding its file's
			// canonical path.
			if (b.bookStatus == 6 && file.getCanonicalPath().equals(b.updatedInfo)) {
				return b;
			}
		}
		throw new AssertionError("not imported: " + file);
	}

	@Test
	public void utf8AndGbkFilesAreImportedAndRead() throws Exception {
		// The folder is made canonical so the written files' paths compare equal to what the
		// import stores.
		File dir = folder.newFolder("books").getCanonicalFile();
		// Longer than the 8 KB the detector samples, and cut inside a character there.
		StringBuilder text = new StringBuilder("第一章 山居\n");
		while (text.length() < 4000) {
			text.append("清晨的雾漫过山脊，屋后的井水还是凉的。\n");
		}
		// Spaces are one byte each in UTF-8, so each one inserted at the front shifts every later
		// byte by one. Padding stops when byte 8192 is a continuation byte (top bits 10), that is,
		// inside a three-byte Chinese character.
		while ((text.toString().getBytes("UTF-8")[8192] & 0xC0) != 0x80) {
			text.insert(0, ' ');
		}
		File utf8 = new File(dir, "mountain.txt");
		Files.write(utf8.toPath(), text.toString().getBytes("UTF-8"));
		File gbk = new File(dir, "river.txt");
		Files.write(gbk.toPath(), "第一章 河边\n傍晚的河面上漂着几片落叶。\n".getBytes(Charset.forName("GBK")));

		BookItem first = importFile(utf8);
		ReadBookContentActivity reader = ReaderTest.open(first.bookId).get();
		assertTrue(ReaderTest.shown(reader).contains("清晨的雾漫过山脊，屋后的井水还是凉的。"));
		// fileEncode is the charset name the app stored for the book, compared as an exact string.
		assertEquals("UTF-8", reader.bookItem.fileEncode);

		BookItem second = importFile(gbk);
		reader = ReaderTest.open(second.bookId).get();
		assertTrue(ReaderTest.shown(reader).contains("傍晚的河面上漂着几片落叶。"));
		assertEquals("GBK", reader.bookItem.fileEncode);
	}

	@Test
	public void aByteOrderMarkDecidesTheEncoding() throws Exception {
		File file = new File(folder.newFolder("notes").getCanonicalFile(), "notes.txt");
		// FF FE is the UTF-16 little-endian byte order mark, written ahead of a UTF-16LE body, so
		// only the mark can give the encoding away.
		byte[] body = "第一章 笔记\n窗外的竹子又长高了。\n".getBytes("UTF-16LE");
		byte[] bytes = new byte[body.length + 2];
		bytes[0] = (byte) 0xFF;
		bytes[1] = (byte) 0xFE;
		System.arraycopy(body, 0, bytes, 2, body.length);
		Files.write(file.toPath(), bytes);

		ReadBookContentActivity reader = ReaderTest.open(importFile(file).bookId).get();
		assertTrue(ReaderTest.shown(reader).contains("窗外的竹子又长高了。"));
		assertEquals("UTF-16LE", reader.bookItem.fileEncode);
	}
}
