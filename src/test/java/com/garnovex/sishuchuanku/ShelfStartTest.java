/*
 * Checks the background work the bookshelf activity starts: serial books fetching new chapters, a
 * version check that can offer and download a newer package, the upload of stored read counts, and
 * the fetch of covers marked missing. Each test starts TestHost's book server in setUp and
 * prepares books, server chapters, a version or preferences. It then builds
 * NavigationFrameActivity through startShelf and polls with TestHost.waitFor, because the work
 * finishes off the main thread. dialogAfter chains dialogs by waiting until the latest alert
 * differs from the one already handled. One test calls XmlParser.parseSerialXml directly with a
 * two-book answer.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import bookserver.BookServer;

/**
 * Jobs 14-17: what the bookshelf's start runs in the background (serial updates, a new version,
 * read statistics, missing covers).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStartTest {
	private BookServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static NavigationFrameActivity startShelf() {
		// setup runs create, start and resume; the idle then runs the main-thread tasks posted
		// during start, so that the background work begins.
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		TestHost.idle();
		return shelf;
	}

	private static AlertDialog dialogAfter(AlertDialog previous) throws Exception {
		// The wait's result is ignored: after 15 seconds the latest dialog is returned whatever it
		// is, and the caller's next assertion is what fails.
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous, 15000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void serialBookGetsItsNewChapters() throws Exception {
		// Book 102 is stored with status 4, isFinished 0, readedChapter 1 and three chapters; the
		// server then gets a fourth chapter, so a sync should raise chapterNum to 4.
		ShelfTest.addBook("102", "The Lighthouse Ledger", 4, 0, 1);
		server.appendChapter("102", "Chapter 4", "The lamp was lit again.");
		NavigationFrameActivity shelf = startShelf();
		// The assertions below read this same object after the sync, so they rely on the manager
		// updating the instance it handed out.
		BookItem book = BookItemManager.getInstance(shelf).getBookItem("102");
		assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast(shelf.getString(R.string.sync_book_end)), 15000));
		assertEquals(1, book.isUpdate);
		// updatedInfo holds the newest chapter's id as text.
		assertEquals("4", book.updatedInfo);
		assertEquals(4, book.chapterNum);

		// The unread-updates view offers the new chapter; its button downloads it.
		shelf.findViewById(R.id.nav_more).performClick();
		ListView popup = ShadowDialog.getLatestDialog().findViewById(R.id.btn_list);
		// populateItems creates the popup's rows so that performItemClick can click row 0.
		shadowOf(popup).populateItems();
		shadowOf(popup).performItemClick(0);
		TestHost.idle();
		ListView list = shelf.findViewById(R.id.nav_list);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.btnNewChapter).performClick();
		// The path is built from the book id and chapter id; the wait ends once the download has
		// written any bytes to that file.
		File chapter = new File(BookUrlPaths.mkChapterFilePath("102", "4"));
		assertTrue(TestHost.waitFor(() -> chapter.length() > 0, 15000));
		// Downloading the offered chapter clears isUpdate on the same object.
		assertEquals(0, book.isUpdate);
	}

	@Test
	public void newerVersionIsDownloadedWithANotificationAndOfferedForInstall() throws Exception {
		// Versions compare by number: 1.10 is newer than 1.9.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// The installed versionName was set to 1.9 above through Robolectric's mutable package
		// info, before the shelf is built.
		server.offerVersion("1.10", "");
		NavigationFrameActivity shelf = startShelf();
		AlertDialog offer = dialogAfter(null);
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.10"));
		// Accepting the offer starts the package download, and the next dialog to appear is the
		// install prompt.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog install = dialogAfter(offer);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the service's notificationIdBase; after the download it
		// must carry the system download-done icon.
		assertEquals(android.R.drawable.stat_sys_download_done, shadowOf(nm).getNotification(TestHost.downloadService.notificationIdBase).icon);
		// The download outcome is also stored in the serial_prefs preferences.
		assertEquals("download_apk_success", app.getSharedPreferences("serial_prefs", 0).getString("download_apk_status", null));
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		// Accepting the install prompt starts an ACTION_VIEW intent with the package-archive MIME
		// type, and its data path must point to a non-empty file.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		// The notification's size: 1.5 (KB) for 1536 bytes, 3.5 (MB) for 3.5 MB.
		assertEquals("1.5", FormatUtils.formatSize(1536));
		// 3670016 is 3.5 × 1024 × 1024 and 1536 is 1.5 × 1024; the returned text carries no unit.
		assertEquals("3.5", FormatUtils.formatSize(3670016));
	}

	@Test
	public void compactSerialAnswerCountsEachBook() throws Exception {
		// Book 102 has updates 4 and 5 with isend 0; book 103 has update 8 with isend 1.
		String xml = "<books><book><id>102</id><isend>0</isend><updateitem><itemid>4</itemid><name>Four</name><size>9</size></updateitem>"
				+ "<updateitem><itemid>5</itemid><name>Five</name><size>9</size></updateitem></book>"
				+ "<book><id>103</id><isend>1</isend><updateitem><itemid>8</itemid><name>Eight</name><size>9</size></updateitem></book></books>";
		StringBuffer info = new StringBuffer();
		XmlParser.parseSerialXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null, info, app);
		// Each book becomes id/isend/last update item id, the books are joined with ':', and the
		// book count comes last: 102/0/5, then 103/1/8, then 2.
		assertEquals("102/0/5:103/1/8:2", info.toString());
	}

	@Test
	public void noOfferWhenTheServerVersionIsNotNewer() throws Exception {
		File versionFile = new File(BookUrlPaths.getSaveFilePath() + "version.xml");
		// Deleting version.xml first means its reappearance shows that the version check has
		// fetched and saved the server's answer.
		versionFile.delete();
		startShelf();
		assertTrue(TestHost.waitFor(versionFile::exists, 20000));
		// A condition that is never true simply lets 1.5 seconds pass, giving any late dialog time
		// to show.
		TestHost.waitFor(() -> false, 1500);
		// No offerVersion call was made in this test, so no alert dialog may exist.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void readCountsAreUploadedThenCleared() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("serial_prefs", 0);
		// Counts are stored as id:count pairs separated by commas; commit writes them
		// synchronously, before the shelf starts.
		prefs.edit().putString("book_readed_cnt", "101:2,103:5").commit();
		startShelf();
		// After the upload the key holds an empty string instead of being removed; the server then
		// reports two reads of 101 and five of 103.
		assertTrue(TestHost.waitFor(() -> "".equals(prefs.getString("book_readed_cnt", null)), 15000));
		assertEquals(2, server.readCount("101"));
		assertEquals(5, server.readCount("103"));
	}

	@Test
	public void missingCoverIsFetchedAMinuteAfterStart() throws Exception {
		BookItem book = ShelfTest.addBook("101", "Notes", 4, 1, 0);
		// addBook has already stored the book, so the changed logoDefault must be written back
		// with updateBookItem.
		book.logoDefault = 1;
		BookItemManager.getInstance(app).updateBookItem(book);
		File logo = new File(BookUrlPaths.mkLogoFilePath("101"));
		startShelf();
		// The 75-second wait leaves room past the one-minute delay given in the test's name.
		assertTrue(TestHost.waitFor(() -> logo.length() > 0, 75000));
	}
}
