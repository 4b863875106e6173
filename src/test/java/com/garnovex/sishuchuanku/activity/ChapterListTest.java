/*
 * Drives the chapter chooser two ways: from an open reader, where it is started for a result and
 * its answer is handed back to the reader by hand, and straight from an intent for a book with no
 * stored chapter list, so the chooser has to fetch one. Each test starts a fresh app process
 * through TestHost. The list and the chapter text arrive from worker threads talking to the test
 * book server, so checks poll with the main looper run between tries.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 7: choosing a chapter from the reader, and the list downloaded when the book has none. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// loadDirState is static and outlives the activity, so a 2 left over from one test would
		// let the next test's wait for its list pass at once.
		ReadBookContentActivity.loadDirState = 0;
	}

	/**
	 * Asks the adapter for a new row view at the position, with none to recycle. Its text1 is a
	 * CheckedTextView whose checked state marks the chapter being read.
	 */
	private static CheckedTextView row(ListView list, int position) {
		return (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
	}

	@Test
	public void chosenChapterOpensInTheReader() throws Exception {
		// Book 102 is saved at chapter 2, page 0, with 3 chapters. Chapters are 1-based and rows
		// 0-based, so row 1 should be checked.
		ReaderTest.shelve("102", 2, 0, 3);
		ReadBookContentActivity reader = ReaderTest.open("102").get();
		// The reader fetched the book's chapter list in the background.
		assertTrue(TestHost.waitFor(() -> ReadBookContentActivity.loadDirState == 2, 20000));

		reader.findViewById(R.id.btnChoiceChapter).performClick();
		// The chapter button starts the chooser for a result, and Robolectric only records that
		// intent, so the chooser is built from it here.
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(ChoiceChapterActivity.class.getName(), request.intent.getComponent().getClassName());
		ChoiceChapterActivity chooser = Robolectric.buildActivity(ChoiceChapterActivity.class, request.intent).setup().get();
		ListView list = chooser.findViewById(R.id.lv_choice_chapter);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Chapter 1: The Keeper Arrives", row(list, 0).getText().toString());
		assertTrue(row(list, 1).isChecked());
		assertFalse(row(list, 0).isChecked());

		// Tapping row 0 picks chapter 1. The chooser finishes with RESULT_OK, its result intent is
		// handed to the reader through receiveResult, and the reader then loads chapter 1, so
		// nCurChapter becomes 1.
		list.performItemClick(row(list, 0), 0, list.getAdapter().getItemId(0));
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertTrue(TestHost.waitFor(() -> ReaderTest.shown(reader).contains("Chapter 1:"), 20000));
		assertEquals(1, reader.nCurChapter);
	}

	@Test
	public void listIsDownloadedWhenTheBookHasNone() throws Exception {
		// Book 101 is shelved with no chapter list, which is the case that makes the chooser
		// download one from the server.
		ReaderTest.shelve("101", 1, 0, 3);
		// As the reader's chapter button starts it.
		Intent intent = new Intent(app, ChoiceChapterActivity.class).putExtra("book_id", "101").putExtra("readed_chapter", "1");
		// readed_chapter is passed as the string "1", which should check row 0.
		ChoiceChapterActivity chooser = Robolectric.buildActivity(ChoiceChapterActivity.class, intent).setup().get();
		final ListView list = chooser.findViewById(R.id.lv_choice_chapter);
		final ListAdapter adapter = list.getAdapter();
		// The count reaches 3 once the downloaded list is in the adapter. waitFor runs the main
		// looper between checks, so work posted back from the worker thread is applied.
		assertTrue(TestHost.waitFor(() -> adapter.getCount() == 3, 20000));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.choice_chapter_empty).getVisibility());
		assertTrue(row(list, 2).getText().toString().startsWith("第三章"));
		assertTrue(row(list, 0).isChecked());
		// The item at position 2 is the chapter number 3, one more than its position.
		assertEquals(Integer.valueOf(3), adapter.getItem(2));
	}
}
