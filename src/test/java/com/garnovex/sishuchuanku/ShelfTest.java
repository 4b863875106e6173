/*
 * Drives the launcher activity and the bookshelf activity through Robolectric as a user would. The
 * tests cover launching with and without a book_id extra, switching the five list views by tab and
 * by the more popup, and tapping rows and buttons. They also run commands in the downloading view,
 * delete books and pick menu entries. Books are seeded with addBook, which the other shelf and
 * store tests also call, and downloads are served by TestHost's book server. Most helpers follow
 * one pattern: click, populate any popup list so its rows exist, click a row, then idle the main
 * looper so posted work runs before the assertions.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.ImportBookActivity;
import com.garnovex.sishuchuanku.core.storage.BookProvider;
import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Jobs 1, 2, 4, 12, 13 and 18: the launch, the shelf's five views, the downloading list, deleting books, the menu. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Seeds a book with author A, three chapters and a download time of now, stored through
	 * BookItemManager so that the shelf's queries find it; the stored object is returned so that
	 * callers can change it and save it again.
	 */
	static BookItem addBook(String id, String name, int status, int isFinished, int readedChapter) {
		BookItem b = new BookItem();
		b.bookId = id;
		b.bookName = name;
		b.bookAuthor = "A";
		b.bookStatus = status;
		b.isFinished = isFinished;
		b.readedChapter = readedChapter;
		b.chapterNum = 3;
		b.downloadTime = String.valueOf(System.currentTimeMillis());
		BookItemManager.getInstance(RuntimeEnvironment.getApplication()).addBookItem(b);
		return b;
	}

	@Test
	public void launcherOpensTheShelfOrWithBookIdTheReader() {
		// The manifest's launch intent targets App; after setup, App must have started the next
		// activity and be finishing.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		App start = Robolectric.buildActivity(App.class, launcher).setup().get();
		TestHost.idle();
		// getNextStartedActivity removes the oldest recorded start, so each check consumes one
		// intent.
		assertEquals(NavigationFrameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		// The same launch intent with a book_id extra makes App start the reader and pass the id
		// on.
		App widget = Robolectric.buildActivity(App.class, new Intent(launcher).putExtra("book_id", "101")).setup().get();
		TestHost.idle();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadBookContentActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", reader.getStringExtra("book_id"));
		assertTrue(widget.isFinishing());
	}

	@Test
	public void tabsAndMorePopupSwitchTheFiveViews() throws Exception {
		// Four books: one read to chapter 2, one finished and unread, one with isFinished 0, and
		// one with status 1.
		addBook("1", "Reading", 4, 1, 2);
		addBook("2", "Finished", 4, 1, 0);
		addBook("3", "Serial", 4, 0, 0);
		addBook("4", "Loading", 1, 1, 0);
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		TestHost.idle();
		AbsListView list = shelf.findViewById(R.id.nav_list);

		// The shelf opens in view type 0, which lists one of the four books.
		assertEquals(0, shelf.viewSelector.getViewType());
		assertRows(list, RecentBookListAdapter.class, 1);
		shelf.findViewById(R.id.nav_tab_downloaded).performClick();
		TestHost.idle();
		// The downloaded tab lists three rows, the number of seeded books with status 4.
		assertRows(list, BookProgressAdapter.class, 3);

		// These are parallel arrays: popup row i must give view type views[i], with the list's
		// adapter of class adapters[i] holding rows[i] rows.
		int[] views = { 4, 2, 3 };
		Class<?>[] adapters = { BookListAdapter.class, DownloadProgressAdapter.class, BookInfoAdapter.class };
		int[] rows = { 1, 1, 3 };
		for (int i = 0; i < 3; i++) {
			shelf.findViewById(R.id.nav_more).performClick();
			ListView popup = ShadowDialog.getLatestDialog().findViewById(R.id.btn_list);
			shadowOf(popup).populateItems();
			shadowOf(popup).performItemClick(i);
			TestHost.idle();
			// Picking a popup row dismisses the popup and clears the activity's NavigationDialog
			// field.
			assertNull(shelf.NavigationDialog);
			assertEquals(views[i], shelf.viewSelector.getViewType());
			assertRows(list, adapters[i], rows[i]);
		}
		// The reading tab brings back the starting view and its single row.
		shelf.findViewById(R.id.nav_tab_reading).performClick();
		TestHost.idle();
		assertRows(list, RecentBookListAdapter.class, 1);
	}

	/** A finger's tap at the middle of a view inside the list: down, then up. */
	private static void tap(AbsListView list, View target) {
		int[] in = new int[2];
		int[] at = new int[2];
		list.getLocationInWindow(in);
		target.getLocationInWindow(at);
		// The touch is given in the list's own coordinates: the target's window position minus the
		// list's, plus half the target's size. For example, a target at window x 120 and 100 wide,
		// in a list at x 20, gets x = 100 + 50 = 150.
		float x = at[0] - in[0] + target.getWidth() / 2f;
		float y = at[1] - in[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, well inside the long-press timeout, so it
		// counts as a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Moving the main looper on by one second runs the tap timeouts and the click that the
		// list posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void readingViewRowOpensTheReaderAndItsButtonRunsItsAction() throws Exception {
		// Book 101 is seeded with status 5.
		addBook("101", "Read online", 5, 1, 1);
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		// The test waits until the activity's static serviceBinder is set, so that the row's
		// button can reach the download service.
		assertTrue(TestHost.waitFor(() -> NavigationFrameActivity.serviceBinder != null, 20000));
		AbsListView list = shelf.findViewById(R.id.nav_list);
		// Starts recorded during setup are dropped, so the next lookup returns the activity
		// started by the tap.
		shadowOf(app).clearNextStartedActivities();

		tap(list, list.getChildAt(0).findViewById(R.id.name_tv));
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadBookContentActivity.class.getName(), reader.getComponent().getClassName());
		// Opening the reader leaves the status at 5.
		assertEquals(5, BookItemManager.getInstance(shelf).getBookItem("101").bookStatus);

		// The action button starts no activity; instead the book's status reaches 4 in the
		// background.
		tap(list, list.getChildAt(0).findViewById(R.id.action_bt));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(TestHost.waitFor(() -> BookItemManager.getInstance(app).getBookItem("101").bookStatus == 4, 20000));
	}

	/**
	 * Checks both the adapter's concrete class and its row count, so each view is identified by
	 * the adapter the list holds.
	 */
	private static void assertRows(AbsListView list, Class<?> adapter, int rows) {
		assertEquals(adapter, list.getAdapter().getClass());
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** Picks the options-menu entry with this title, as the user does. */
	private static void menu(NavigationFrameActivity shelf, int title) {
		// A fresh menu is built on each call and the entry is found by comparing titles with the
		// string resource; if no title matches, the test fails with the missing title.
		RoboMenu menu = new RoboMenu(shelf);
		shelf.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (shelf.getString(title).contentEquals(menu.getItem(i).getTitle())) {
				shelf.onOptionsItemSelected(menu.getItem(i));
				TestHost.idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + shelf.getString(title));
	}

	private static void confirm() {
		// Presses the positive button of the newest alert dialog, then idles so that the work its
		// handler posts finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
	}

	@Test
	public void menuImportsCreatesShortcutShowsAboutAndExits() {
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		TestHost.idle();
		menu(shelf, R.string.nav_menu_import);
		assertEquals(ImportBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The shortcut entry asks first. After confirming, the last recorded broadcast must be the
		// install-shortcut intent, carrying the app name and a target intent that opens App.
		menu(shelf, R.string.nav_menu_shortcut);
		confirm();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(App.class.getName(), target.getComponent().getClassName());

		menu(shelf, R.string.nav_menu_about);
		Intent about = shadowOf(app).getNextStartedActivity();
		// Robolectric only records the start, so the About activity is built from that intent
		// here; its close button must finish it.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		page.findViewById(R.id.about_close).performClick();
		assertTrue(page.isFinishing());

		menu(shelf, R.string.nav_menu_exit);
		// Exit asks before finishing, so the shelf stays alive until the dialog is confirmed.
		assertFalse(shelf.isFinishing());
		confirm();
		assertTrue(shelf.isFinishing());
	}

	/** The shelf last opened by shelfInView. */
	private ActivityController<NavigationFrameActivity> shown;

	/**
	 * Builds the shelf, keeps its controller in shown, and waits for the service binder; it then
	 * opens the more popup and picks popupRow. Row 1 gives the DownloadProgressAdapter view and
	 * row 2 the BookInfoAdapter view, as the view-switching test shows.
	 */
	private NavigationFrameActivity shelfInView(int popupRow) throws Exception {
		shown = Robolectric.buildActivity(NavigationFrameActivity.class).setup();
		NavigationFrameActivity shelf = shown.get();
		assertTrue(TestHost.waitFor(() -> NavigationFrameActivity.serviceBinder != null, 20000));
		shelf.findViewById(R.id.nav_more).performClick();
		ListView popup = ShadowDialog.getLatestDialog().findViewById(R.id.btn_list);
		shadowOf(popup).populateItems();
		shadowOf(popup).performItemClick(popupRow);
		TestHost.idle();
		return shelf;
	}

	/** Taps a book's row in the downloading view and picks a command of its dialog; returns the command's title. */
	private static String command(NavigationFrameActivity shelf, String bookId, int command) {
		ListView list = shelf.findViewById(R.id.nav_list);
		// The row is found by book id through getDownloadListIndex, not by a fixed position,
		// because earlier commands remove rows.
		shadowOf(list).performItemClick(shelf.viewSelector.getDownloadListIndex(bookId));
		ListView commands = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		shadowOf(commands).populateItems();
		// The title is read before the click because the click acts on the dialog.
		String title = commands.getAdapter().getItem(command).toString();
		shadowOf(commands).performItemClick(command);
		TestHost.idle();
		return title;
	}

	/** The status text of a book's row in the downloading view. */
	private static String statusText(NavigationFrameActivity shelf, String bookId) {
		ListView list = shelf.findViewById(R.id.nav_list);
		// getView builds a fresh row from the adapter instead of reading a laid-out child, so the
		// row does not need to be on screen.
		View row = list.getAdapter().getView(shelf.viewSelector.getDownloadListIndex(bookId), null, list);
		return ((TextView) row.findViewById(R.id.txtStatus)).getText().toString();
	}

	@Test
	public void downloadingViewStartsCancelsAndDeletesDownloads() throws Exception {
		// Book 101 is seeded with status 1, and books 102 and 103 with status 2.
		addBook("101", "Running", 1, 1, 0);
		addBook("102", "Paused", 2, 0, 0);
		addBook("103", "Paused too", 2, 1, 0);
		NavigationFrameActivity shelf = shelfInView(1);
		BookItemManager books = BookItemManager.getInstance(shelf);
		AbsListView list = shelf.findViewById(R.id.nav_list);

		assertEquals(app.getString(R.string.downloading), statusText(shelf, "101"));
		assertEquals(app.getString(R.string.wait_for_download), statusText(shelf, "102"));
		// On the status-1 book, command 0 is titled Cancel and moves the book to status 2.
		assertEquals(app.getString(R.string.btnCmdCancel), command(shelf, "101", 0));
		assertEquals(2, books.getBookItem("101").bookStatus);
		// Command 1 removes book 102's record, which leaves two rows.
		command(shelf, "102", 1);
		assertNull(books.getBookItem("102"));
		assertRows(list, DownloadProgressAdapter.class, 2);
		// Another thread holds the shelf's database for a while, so the task's start waits at its
		// book update while the transfer ends and its reports come: they must still find its record.
		Field helper = BookProvider.class.getDeclaredField("dbHelper");
		// Reflection reaches the provider's private dbHelper through the local provider instance,
		// giving the same writable database the provider uses.
		helper.setAccessible(true);
		ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(BookProvider.contentUri);
		SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(client.getLocalContentProvider())).getWritableDatabase();
		File zip = new File(BookUrlPaths.mkZipBookFilePath("103"));
		CountDownLatch held = new CountDownLatch(1);
		// The thread opens a transaction, signals the latch, and keeps the transaction open until
		// book 103's zip appears (at most 100 × 50 ms = 5 s) plus one more second.
		new Thread(() -> {
			db.beginTransaction();
			held.countDown();
			try {
				for (int i = 0; i < 100 && !zip.exists(); i++) {
					Thread.sleep(50);
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			db.endTransaction();
		}).start();
		// Waiting on the latch makes sure the transaction is open before the start command is
		// picked.
		held.await();
		// On a status-2 book, command 0 is titled Start.
		assertEquals(app.getString(R.string.btnCmdStart), command(shelf, "103", 0));
		assertTrue(TestHost.waitFor(() -> books.getBookItem("103").bookStatus == 4, 20000));
		// The record is ready before the report reaches the main thread.
		TestHost.waitFor(() -> "Paused too is ready to read".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The check is repeated because the wait above ignores its own result.
		assertEquals("Paused too is ready to read", ShadowToast.getTextOfLatestToast());

		// A screen closed in this view no longer takes the service's download reports.
		shown.pause().stop().destroy();
		assertNull(DownloadService.getInstance().getDownloadListener());
	}

	@Test
	public void cancelAndDeleteStopARunningDownload() throws Exception {
		addBook("103", "Stopped", 2, 1, 0);
		NavigationFrameActivity shelf = shelfInView(1);
		BookItemManager books = BookItemManager.getInstance(shelf);
		File zip = new File(BookUrlPaths.mkZipBookFilePath("103"));

		// The latch from holdDownloads is counted down only after the cancel, releasing the held
		// transfer.
		CountDownLatch transfer = TestHost.server.holdDownloads();
		command(shelf, "103", 0);
		// The idle lets the main-thread updates from the start settle before the next command is
		// picked.
		assertTrue(TestHost.waitFor(() -> books.getBookItem("103").bookStatus == 1, 20000));
		TestHost.idle();
		command(shelf, "103", 0);
		transfer.countDown();
		// For the whole 2-second wait the book must stay at status 2 and no zip may appear, even
		// though the held transfer has been released.
		assertFalse(TestHost.waitFor(() -> books.getBookItem("103").bookStatus != 2 || zip.exists(), 2000));

		transfer = TestHost.server.holdDownloads();
		command(shelf, "103", 0);
		assertTrue(TestHost.waitFor(() -> books.getBookItem("103").bookStatus == 1, 20000));
		TestHost.idle();
		// Command 1 deletes the running download's record; releasing the transfer afterwards must
		// still write no zip.
		command(shelf, "103", 1);
		assertNull(books.getBookItem("103"));
		transfer.countDown();
		assertFalse(TestHost.waitFor(zip::exists, 2000));
	}

	@Test
	public void deleteViewAndLongPressMenuDeleteBooksWithTheirFiles() throws Exception {
		addBook("101", "One", 4, 1, 0);
		addBook("103", "Two", 4, 1, 1);
		// An empty logo file is created, so the test can see that deleting the book also removes
		// its files.
		File logo = new File(BookUrlPaths.mkLogoFilePath("101"));
		logo.getParentFile().mkdirs();
		assertTrue(logo.createNewFile());
		NavigationFrameActivity shelf = shelfInView(2);
		ListView list = shelf.findViewById(R.id.nav_list);
		BookItemManager books = BookItemManager.getInstance(shelf);

		// In this view a row click asks for confirmation; the positive button deletes the record,
		// and the logo file disappears off the main thread.
		shadowOf(list).performItemClick(shelf.viewSelector.getDownloadListIndex("101"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertNull(books.getBookItem("101"));
		assertTrue(TestHost.waitFor(() -> !logo.exists(), 20000));
		assertRows(list, BookInfoAdapter.class, 1);

		shelf.findViewById(R.id.nav_tab_downloaded).performClick();
		TestHost.idle();
		// The long-press listener is called directly for row 0, then the second entry of its item
		// dialog is picked, then the confirmation's positive button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertNull(books.getBookItem("103"));
		// With no books left, the empty view is shown.
		assertEquals(android.view.View.VISIBLE, shelf.findViewById(R.id.nav_empty).getVisibility());
	}
}
