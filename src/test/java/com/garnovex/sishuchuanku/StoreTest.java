/*
 * Opens the store from the bookshelf's online button and runs the page's commands through the
 * app's JavaScript interface, since Robolectric's WebView does not run the page. setUp builds the
 * shelf and takes the intent it starts for a result. It then builds OnlineActivity from that
 * intent, waits for a loaded URL, and fetches that page over HTTP from the book server. command
 * finds a button's JSON argument in the page text, and click passes that argument to the bqsplugin
 * interface's invoke. The store's result reaches the shelf only when a test hands it over with
 * receiveResult.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.OnlineActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 3 and 4: the store opened from the bookshelf, its page commands, a book downloaded to ready. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private NavigationFrameActivity shelf;
	private ShadowActivity.IntentForResult request;
	private OnlineActivity store;
	private String page;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		TestHost.idle();
		shelf.findViewById(R.id.nav_online).performClick();
		// The online button starts the store for a result; the recorded request keeps both the
		// intent and the request code.
		request = shadowOf(shelf).getNextStartedActivityForResult();
		store = Robolectric.buildActivity(OnlineActivity.class, request.intent).setup().get();
		// Starts recorded during setup are dropped, so later lookups see only starts caused by the
		// tests.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The store loads its URL in the background, so setUp waits until the WebView's shadow
		// records a loaded URL.
		assertTrue(TestHost.waitFor(() -> shadowOf(store.webView).getLastLoadedUrl() != null, 20000));
		// What the WebView shows: the page at the loaded URL, served by the book server.
		try (InputStream in = new URL(shadowOf(store.webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The bqsplugin.invoke argument of the page's button for this command and book. */
	private String command(String op, String idKey, String id) {
		// The regex captures the object literal inside each JSON.stringify( ... ) call; [^}]*
		// means the object cannot contain nested braces.
		Matcher m = Pattern.compile("JSON\\.stringify\\((\\{[^}]*\\})\\)").matcher(page);
		while (m.find()) {
			// The page text is HTML-escaped, so &#39; and &amp; are turned back into ' and &
			// before matching.
			String json = m.group(1).replace("&#39;", "'").replace("&amp;", "&");
			// A button matches on its op, and also on its id key and value unless idKey is null;
			// the first match in page order wins. For example, download with id 101 needs both
			// "op":"download" and "id":"101".
			if (json.contains("\"op\":\"" + op + "\"") && (idKey == null || json.contains("\"" + idKey + "\":\"" + id + "\""))) {
				return json;
			}
		}
		throw new AssertionError("no " + op + " button for " + id);
	}

	/**
	 * Calls invoke with an empty first argument and the button's JSON as the second, just as the
	 * page's button passes it.
	 */
	private void click(String op, String idKey, String id) {
		((OnlineScriptInterface) shadowOf(store.webView).getJavascriptInterface("bqsplugin")).invoke("", command(op, idKey, id));
	}

	@Test
	public void storePageFromShelfReadsViewsAndGoesBackHome() throws Exception {
		// The shelf asked for the store with request code 101.
		assertEquals(101, request.requestCode);
		assertTrue(shadowOf(store.webView).getLastLoadedUrl().contains("/book/front/books.action"));

		click("itemread", "bookId", "101");
		Intent[] reader = new Intent[1];
		// The lambda keeps the started intent in a one-element array, because a lambda cannot
		// assign a local variable.
		assertTrue(TestHost.waitFor(() -> (reader[0] = shadowOf(store).getNextStartedActivity()) != null, 20000));
		assertEquals(ReadBookContentActivity.class.getName(), reader[0].getComponent().getClassName());
		assertEquals("101", reader[0].getStringExtra("book_id"));
		// Reading from the store leaves book 101 at status 5.
		assertEquals(5, BookItemManager.getInstance(store).getBookItem("101").bookStatus);
		// Download, then Cancel, leaves the book read online as it was.
		click("download", "id", "101");
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// reset clears the recorded dialog, so the next wait sees only a newly shown one.
		ShadowAlertDialog.reset();
		TestHost.idle();
		assertEquals(5, BookItemManager.getInstance(store).getBookItem("101").bookStatus);

		// "Download" of a book already downloading offers to view it: the shelf then shows the downloading view.
		ShelfTest.addBook("102", "Ledger", 1, 0, 0);
		click("download", "id", "102");
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertTrue(store.isFinishing());
		// The two activities were built separately, so the store's result code and intent are
		// passed to the shelf by hand.
		shadowOf(shelf).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		TestHost.idle();
		// The shelf is now in view type 2.
		assertEquals(2, shelf.viewSelector.getViewType());

		// A second store is built from the same intent; its backhome button has no id, so idKey is
		// null, and the JSON comes from the page fetched in setUp.
		OnlineActivity again = Robolectric.buildActivity(OnlineActivity.class, request.intent).setup().get();
		TestHost.idle();
		((OnlineScriptInterface) shadowOf(again.webView).getJavascriptInterface("bqsplugin")).invoke("", command("backhome", null, null));
		assertTrue(TestHost.waitFor(again::isFinishing, 20000));
	}

	@Test
	public void downloadCommandBringsTheBookToReadyWithItsCover() throws Exception {
		click("download", "id", "103");
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming starts the download; the record must reach status 4 and the cover file must
		// gain bytes, each within 20 seconds.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BookItemManager books = BookItemManager.getInstance(store);
		assertTrue(TestHost.waitFor(() -> books.getBookItem("103").bookStatus == 4, 20000));
		assertTrue(TestHost.waitFor(() -> new File(BookUrlPaths.mkLogoFilePath("103")).length() > 0, 20000));

		store.finish();
		// After a cancelled result, the downloaded tab lists the one book that is now stored.
		shadowOf(shelf).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		shelf.findViewById(R.id.nav_tab_downloaded).performClick();
		TestHost.idle();
		assertEquals(1, ((android.widget.AbsListView) shelf.findViewById(R.id.nav_list)).getAdapter().getCount());
	}

	/** The page's confirm() shows the app's MessageDialog (numeric layout, style and ids); its buttons answer the page. */
	@Test
	public void pageConfirmIsAnsweredThroughTheMessageDialog() {
		WebChromeClient client = shadowOf(store.webView).getWebChromeClient();
		// Runs once answering with the positive button and once with the negative one.
		for (boolean ok : new boolean[] { true, false }) {
			Boolean[] confirmed = new Boolean[1];
			// The receiver stores the result it is given, so confirmed stays null until an answer
			// arrives.
			JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
			client.onJsConfirm(store.webView, page, "Download this book?", result);
			TestHost.idle();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Download this book?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
			dialog.findViewById(ok ? R.id.dialog_positive : R.id.dialog_negative).performClick();
			TestHost.idle();
			// A null answer counts as false, so the negative round passes whether the page gets
			// false or nothing.
			assertEquals(ok, confirmed[0] != null && confirmed[0]);
			// The result must be cancelled in the negative round only.
			assertEquals(!ok, shadowOf(result).wasCancelled());
		}
	}
}
