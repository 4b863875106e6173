/*
 * Exercises the book reader end to end. It opens a shelved book at its saved chapter and page,
 * turns pages by taps and by the seek bar, and moves between chapters. It also checks that pausing
 * saves the place, that rotation repaginates, that night mode goes full screen, and that the
 * reader finishes when given no book id. The static helpers shelve, open and shown are also used
 * by the chapter, import and settings tests of this package. Each test starts a fresh app process,
 * adds a 40-line fourth chapter to book 102 on the server, and resets the server afterwards.
 * nCurPage is 0-based, while the page counter text is 1-based.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.BookSetting;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5, 6 and 9: reading a book, its progress saved, rotation, night mode and full screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		// Chapter 4 of the serial is long enough for several pages.
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			text.append("Line ").append(i).append(" of the long night at the lighthouse.\n");
		}
		TestHost.server.appendChapter("102", "Chapter 4: The Long Night", text.toString());
	}

	@After
	public void tearDown() throws Exception {
		TestHost.server.reset();
	}

	/** The book as the store's "read" puts it on the shelf, with a saved place. */
	static void shelve(String id, int chapter, int page, int chapters) {
		BookItem b = new BookItem();
		b.bookId = id;
		b.bookName = "The Lighthouse Ledger";
		b.bookAuthor = "Mara Quill";
		b.bookStatus = 5;
		b.readedChapter = chapter;
		b.bookOffset = page;
		b.chapterNum = chapters;
		BookItemManager.getInstance(RuntimeEnvironment.getApplication()).addBookItem(b);
	}

	/**
	 * Creates, starts and resumes the reader for the book id, then waits up to 10 s until it has
	 * pages and the next-chapter button has a listener. The controller is returned so callers can
	 * drive later lifecycle steps.
	 */
	static ActivityController<ReadBookContentActivity> open(String id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<ReadBookContentActivity> c = Robolectric.buildActivity(ReadBookContentActivity.class,
				new Intent(app, ReadBookContentActivity.class).putExtra("book_id", id)).setup();
		final ReadBookContentActivity reader = c.get();
		assertTrue(TestHost.waitFor(() -> reader.nTotalPage > 0
				&& reader.findViewById(R.id.btnNextChapter).hasOnClickListeners(), 10000));
		return c;
	}

	static String pageInfo(ReadBookContentActivity reader) {
		return ((TextView) reader.findViewById(R.id.readedCharaterInfo)).getText().toString();
	}

	/**
	 * Joins the text of both page views, so a check finds text shown in either one.
	 */
	static String shown(ReadBookContentActivity reader) {
		return ((TextView) reader.findViewById(R.id.content1)).getText().toString()
				+ ((TextView) reader.findViewById(R.id.content2)).getText().toString();
	}

	/**
	 * A down and an up at the same x, 20 ms apart at y 200, make a tap. Near the right edge it
	 * turns forward and near the left edge it turns back. Idling applies the page change.
	 */
	static void tap(ReadBookContentActivity reader, float x) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 200, 0));
		TestHost.idle();
	}

	@Test
	public void opensAtTheSavedPlaceAndTurnsPagesAndChapters() throws Exception {
		// Saved at chapter 4, page 1 (0-based), so the counter should read "2/N".
		shelve("102", 4, 1, 4);
		ReadBookContentActivity reader = open("102").get();
		// Chapter 4 was not on disk: it came from the server.
		assertEquals(4, reader.nCurChapter);
		assertEquals(1, reader.nCurPage);
		assertTrue(reader.nTotalPage >= 3);
		assertEquals("2/" + reader.nTotalPage, pageInfo(reader));

		// The bar ends above the page's first line, and the last line split for the page fits in it.
		TextView page = reader.findViewById(R.id.content1);
		int[] bar = new int[2];
		int[] text = new int[2];
		reader.txtSection.getLocationOnScreen(bar);
		page.getLocationOnScreen(text);
		// The bar's bottom edge, its top plus its height, must not pass the first text line, which
		// starts at the view's top plus its top padding.
		assertTrue(bar[1] + reader.txtSection.getHeight() <= text[1] + page.getTotalPaddingTop());
		Layout lines = page.getLayout();
		// The line holding the last character must end within the content height, which is the
		// view's height less its top and bottom padding.
		assertTrue(lines.getLineBottom(lines.getLineForOffset(page.length() - 1)) <= page.getHeight() - page.getTotalPaddingTop() - page.getTotalPaddingBottom());
		// As the tutorial says, the right side turns to the next page.
		assertTrue(((TextView) reader.tutorialLayout.getChildAt(0)).getText().toString().contains("right side for the next page"));
		// Taps land 10 px in from the right edge and then from the left edge.
		int width = reader.getWindowManager().getDefaultDisplay().getWidth();
		tap(reader, width - 10);
		assertEquals("3/" + reader.nTotalPage, pageInfo(reader));
		tap(reader, 10);
		assertEquals("2/" + reader.nTotalPage, pageInfo(reader));

		SeekBar seek = reader.findViewById(R.id.seekChapter);
		// Progress is the 0-based page, so N-1 is the last page. The stop-tracking callback is
		// called by hand, because setProgress never sends it.
		seek.setProgress(reader.nTotalPage - 1);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		TestHost.idle();
		assertEquals(reader.nTotalPage + "/" + reader.nTotalPage, pageInfo(reader));
		assertTrue(shown(reader).contains("Line 40 of the long night"));

		reader.findViewById(R.id.btnPrevChapter).performClick();
		assertTrue(TestHost.waitFor(() -> shown(reader).contains("Chapter 3:"), 20000));
		assertEquals(3, reader.nCurChapter);
		assertEquals("1/" + reader.nTotalPage, pageInfo(reader));

		reader.findViewById(R.id.btnNextChapter).performClick();
		assertTrue(TestHost.waitFor(() -> shown(reader).contains("Line 1 of the long night"), 20000));
		assertEquals(4, reader.nCurChapter);
	}

	@Test
	public void pauseSavesTheChapterAndPage() throws Exception {
		shelve("102", 4, 0, 4);
		ActivityController<ReadBookContentActivity> c = open("102");
		int width = c.get().getWindowManager().getDefaultDisplay().getWidth();
		tap(c.get(), width - 10);
		tap(c.get(), width - 10);
		// Two right taps move from page 0 to page 2, and pause is where the place gets saved. The
		// activity is stopped and destroyed so it is gone before the next process.
		c.pause().stop().destroy();

		// A new process opens the book where it was left.
		TestHost.start();
		ReadBookContentActivity again = open("102").get();
		assertEquals(4, again.nCurChapter);
		assertEquals(2, again.nCurPage);
	}

	@Test
	public void rotationRepaginatesAndNightModeGoesFullScreen() throws Exception {
		shelve("102", 4, 0, 4);
		ActivityController<ReadBookContentActivity> c = open("102");
		ReadBookContentActivity reader = c.get();
		// The portrait page count is kept so the landscape count can be compared against it.
		int portraitPages = reader.nTotalPage;
		// Every button of the menu row is on the portrait screen.
		for (int id : new int[] {R.id.btnSetting, R.id.btnChoiceChapter, R.id.btnLandPort, R.id.btnDiscuss}) {
			View button = reader.findViewById(id);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			// Each button needs a width, and its right edge must lie within the window's decor
			// view.
			assertTrue(button.getWidth() > 0 && at[0] + button.getWidth() <= reader.getWindow().getDecorView().getWidth());
		}

		// The button requests landscape and saves screen setting 1. The test then sets the
		// landscape qualifier and sends the configuration change itself.
		reader.findViewById(R.id.btnLandPort).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals(1, BookSetting.getScreen(reader));
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// Repagination counts as done when the page count has changed and the loading view is no
		// longer visible.
		assertTrue(TestHost.waitFor(() -> reader.nTotalPage != portraitPages
				&& reader.findViewById(R.id.loadingview).getVisibility() != View.VISIBLE, 10000));
		assertNotEquals(portraitPages, reader.nTotalPage);

		// btnDiscuss toggles night mode. The first click turns it on, with the full-screen flag
		// and white text, and the second click turns both off.
		reader.findViewById(R.id.btnDiscuss).performClick();
		TestHost.idle();
		assertTrue(new BookSetting(reader).isNightMode());
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Color.WHITE, ((TextView) reader.findViewById(R.id.content1)).getCurrentTextColor());

		reader.findViewById(R.id.btnDiscuss).performClick();
		TestHost.idle();
		assertFalse(new BookSetting(reader).isNightMode());
		assertFalse((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void readerAndChapterListWithoutBookIdJustFinish() {
		// As the system runs an activity that finishes in onCreate: straight on to onDestroy.
		ActivityController<ReadBookContentActivity> reader = Robolectric.buildActivity(ReadBookContentActivity.class,
				new Intent(app, ReadBookContentActivity.class)).create();
		// Only create is run, because setup would go on to start and resume an activity that is
		// already finishing.
		assertTrue(reader.get().isFinishing());
		TestHost.idle();
		reader.destroy();
		ActivityController<ChoiceChapterActivity> chapters = Robolectric.buildActivity(ChoiceChapterActivity.class,
				new Intent(app, ChoiceChapterActivity.class)).create();
		assertTrue(chapters.get().isFinishing());
		TestHost.idle();
		chapters.destroy();
	}
}
