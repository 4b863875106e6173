/*
 * Tests the home-screen book widget under Robolectric, with a shadow of AppWidgetManager that
 * forwards provider-wide updates to each widget id. setUp shelves two books, and
 * deliverServiceStart stands in for the system by handing each queued WidgetService start to one
 * service instance kept across starts. After every delivered start the test reads the widget's
 * view again with getViewFor, then checks its texts, clicks its buttons, or follows the launch
 * chain from App to ReadBookContentActivity.
 */
package com.garnovex.sishuchuanku.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garnovex.sishuchuanku.App;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job 23: the home-screen widget shows a shelf book, steps through the shelf, opens the reader and
 * follows the shelf's changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {
	/** Robolectric's widget host lacks the update by provider, which the system hands to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds lists the ids created for this provider, and the id-array overload
			// applies the views to each, so getViewFor shows the update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	/**
	 * Built on the first delivered start and reused, so the service keeps state such as the shown
	 * book between starts.
	 */
	private WidgetService service;
	/**
	 * The widget's view as last read with getViewFor; each update replaces it, so it is read again
	 * after every delivery.
	 */
	private View widget;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		shelve("101", "山居笔记", "林晚");
		shelve("102", "The Lighthouse Ledger", "Mara Quill");
	}

	/**
	 * Adds a book to the shelf through the app's singleton BookItemManager.
	 */
	private static void shelve(String id, String name, String author) {
		BookItem b = new BookItem();
		b.bookId = id;
		b.bookName = name;
		b.bookAuthor = author;
		b.bookStatus = 4;
		b.chapterNum = 3;
		BookItemManager.getInstance(RuntimeEnvironment.getApplication()).addBookItem(b);
	}

	/** Delivers the service start the widget (or its provider) asked for, as the system would. */
	private void deliverServiceStart() {
		// Draining the looper first lets clicks and shelf changes queue their service starts.
		TestHost.idle();
		Intent start;
		// Starts of other services are skipped; if no WidgetService start is queued, start becomes
		// null and the test fails with an exception.
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!WidgetService.class.getName().equals(start.getComponent().getClassName()));
		if (service == null) {
			// create() runs once only, as for a service that stays running between starts.
			service = Robolectric.buildService(WidgetService.class, start).create().get();
		}
		// startId 1 is passed on every delivery.
		service.onStartCommand(start, 0, 1);
		// Drained again so the widget updates the service posts reach the widget manager.
		TestHost.idle();
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void followsTheShelfWhileOneIsPlaced() throws Exception {
		BookItemManager shelf = BookItemManager.getInstance(app);
		// Empties the shelf setUp filled, so the widget starts with no book.
		shelf.deleteBookItem("101");
		shelf.deleteBookItem("102");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Creating the widget runs the provider's update, which queues the service start delivered
		// next.
		int widgetId = shadowOf(manager).createWidget(BookWidgetS.class, R.layout.book_widget);
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(app.getString(R.string.no_recent_book), text(R.id.content_text));
		// The system restarts the service after its process was killed, with no intent.
		service.onStartCommand(null, 0, 2);

		// A shelf change queues a fresh service start, and the only shelved book is the one shown.
		shelve("103", "Salt and Cedar", "Iona Fell");
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals("Salt and Cedar", text(R.id.content_text));
		shelf.deleteBookItem("103");
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(app.getString(R.string.no_recent_book), text(R.id.content_text));
	}

	@Test
	public void showsABookStepsThroughTheShelfAndOpensTheReader() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widgetId = shadowOf(manager).createWidget(BookWidgetS.class, R.layout.book_widget);
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		// The test does not fix which of the two books is shown first, so the author is checked
		// against whichever it is.
		String first = text(R.id.content_text);
		assertEquals(first.equals("山居笔记") ? "林晚" : "Mara Quill", text(R.id.info_text));

		// The click fires the button's pending intent, which queues a service start.
		widget.findViewById(R.id.next_btn).performClick();
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		String second = text(R.id.content_text);
		// With two books on the shelf, next must show the other one, and prev goes back to the
		// first.
		assertNotEquals(first, second);
		widget.findViewById(R.id.prev_btn).performClick();
		deliverServiceStart();
		widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(first, text(R.id.content_text));

		widget.findViewById(R.id.local_read_btn).performClick();
		deliverServiceStart();
		// The read button goes through App, not straight to the reader, carrying the book's id as
		// "book_id".
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(App.class.getName(), launch.getComponent().getClassName());
		String bookId = launch.getStringExtra("book_id");
		assertEquals(first.equals("山居笔记") ? "101" : "102", bookId);
		// App passes the same book_id on to ReadBookContentActivity.
		Robolectric.buildActivity(App.class, launch).setup();
		TestHost.idle();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadBookContentActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(bookId, reader.getStringExtra("book_id"));
	}
}
