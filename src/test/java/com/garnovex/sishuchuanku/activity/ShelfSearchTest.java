/*
 * Searches the shelf for books by name or author. The main navigation screen's search box starts
 * the results screen with the trimmed keyword, and that screen's own box searches again. setUp
 * shelves three books: two with status 4 and one with status 1, which the searches leave out.
 * Results arrive asynchronously, so the grid is polled. A blank keyword only raises a toast.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.sishuchuanku.BookGridAdapter;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: searching the downloaded books by name or author, and the empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSearchTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		shelve("101", "山居笔记", "林晚", 4);
		shelve("102", "The Lighthouse Ledger", "Mara Quill", 4);
		shelve("103", "Seven Small Rivers", "Tomas Ferrell", 1);
	}

	private static void shelve(String id, String name, String author, int status) {
		BookItem b = new BookItem();
		b.bookId = id;
		b.bookName = name;
		b.bookAuthor = author;
		b.bookStatus = status;
		b.chapterNum = 3;
		BookItemManager.getInstance(RuntimeEnvironment.getApplication()).addBookItem(b);
	}

	/**
	 * Lists the grid's book names in adapter order, each followed by ';'. "The Lighthouse Ledger;"
	 * therefore means exactly that one book.
	 */
	private static String names(AbsListView grid) {
		BookGridAdapter adapter = (BookGridAdapter) grid.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(adapter.getBook(i).bookName).append(';');
		}
		return sb.toString();
	}

	@Test
	public void searchesDownloadedBooksByNameOrAuthor() throws Exception {
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		// Two spaces count as no keyword: a toast is shown and no activity is started.
		shelf.etKeyword.setText("  ");
		shelf.findViewById(R.id.nav_search).performClick();
		assertEquals(app.getString(R.string.strNohasInputkey), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// The spaces around the keyword are trimmed before it is passed as the "key" extra.
		shelf.etKeyword.setText("  Ledger ");
		shelf.findViewById(R.id.nav_search).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals("Ledger", intent.getStringExtra("key"));

		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final AbsListView grid = results.findViewById(R.id.grid);
		assertTrue(TestHost.waitFor(() -> names(grid).equals("The Lighthouse Ledger;"), 20000));

		// By author; a book still downloading is not found.
		((EditText) results.findViewById(R.id.key)).setText("林晚");
		results.findViewById(R.id.btn_search).performClick();
		assertTrue(TestHost.waitFor(() -> names(grid).equals("山居笔记;"), 20000));
		((EditText) results.findViewById(R.id.key)).setText("Tomas");
		results.findViewById(R.id.btn_search).performClick();
		assertTrue(TestHost.waitFor(() -> grid.getVisibility() != AbsListView.VISIBLE, 20000));
		TextView empty = results.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(app.getString(R.string.search_empty), empty.getText().toString());

		// An empty keyword is refused and leaves the results as they are.
		((EditText) results.findViewById(R.id.key)).setText("   ");
		results.findViewById(R.id.btn_search).performClick();
		assertEquals(app.getString(R.string.keyword_cannot_be_null), ShadowToast.getTextOfLatestToast());

		((EditText) results.findViewById(R.id.key)).setText("Ledger");
		results.findViewById(R.id.btn_search).performClick();
		assertTrue(TestHost.waitFor(() -> names(grid).equals("The Lighthouse Ledger;"), 20000));
		// Tapping the first result opens the reader with that book's id as book_id.
		grid.performItemClick(null, 0, 0);
		Intent read = shadowOf(results).getNextStartedActivity();
		assertEquals(ReadBookContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("102", read.getStringExtra("book_id"));
	}
}
