/*
 * Drives the store page's two JavaScript bridges, "bqsui" and "bqssys", under Robolectric against
 * the local test host whose address setUp records. Each test builds OnlineActivity, waits for its
 * first load, then fetches the bridge objects from the shadow WebView and calls invoke(command,
 * json), which returns a string. Results are checked through shadow state: WebView history and
 * goBack counts, the application's queue of started activities and its broadcasts, and the last
 * URL the WebView loaded. The second test reaches the store from the shelf's navigation button and
 * then reads the proxied page over the network.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.garnovex.sishuchuanku.LocalExtIfcEnv;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.SystemJsInterface;
import com.garnovex.sishuchuanku.TestHost;
import com.garnovex.sishuchuanku.UiJsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 25: the store page's bqsui and bqssys commands, and the popup page they open. */
@RunWith(RobolectricTestRunner.class)
public class StoreBridgeTest {
	/**
	 * The Robolectric application; its shadow queues the activities started and the broadcasts
	 * sent by the bridge commands.
	 */
	private Application app;
	private String host;

	@Before
	public void setUp() throws Exception {
		host = "http://" + TestHost.start().host();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pageCommandsAndThePopupPage() throws Exception {
		// setup() runs create, start and resume, so the store begins loading its home page.
		OnlineActivity store = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		WebView web = store.findViewById(R.id.webView);
		final ShadowWebView page = shadowOf(web);
		// The first load arrives asynchronously, so getUrl would still be null without this wait,
		// which gives up after 20000.
		assertTrue(TestHost.waitFor(() -> page.getLastLoadedUrl() != null, 20000));
		String home = web.getUrl();
		assertTrue(home.startsWith(host + "/book/front/books.action?type=1"));
		// getJavascriptInterface returns the object registered under that name, so it is cast back
		// to its bridge class.
		UiJsInterface ui = (UiJsInterface) page.getJavascriptInterface("bqsui");
		SystemJsInterface sys = (SystemJsInterface) page.getJavascriptInterface("bqssys");

		// History, after the page followed a link (the shadow WebView keeps what the platform records).
		page.pushEntryToHistory(home);
		// With one history entry there is nothing to go back to, and pophistory answers with its
		// "url" argument, "none".
		assertEquals("false", ui.invoke("webview_cangoback", "{}"));
		assertEquals("none", ui.invoke("webview_pophistory", "{\"url\":\"none\"}"));
		// loadUrl alone adds nothing to the shadow's history, so the second entry is pushed by
		// hand.
		web.loadUrl(host + "/book/front/books.action?type=2");
		page.pushEntryToHistory(host + "/book/front/books.action?type=2");
		assertEquals("true", ui.invoke("webview_cangoback", "{}"));
		// With two entries, pophistory answers the earlier entry, the home URL.
		assertEquals(home, ui.invoke("webview_pophistory", "{\"url\":\"none\"}"));
		ui.invoke("webview_goback", "{}");
		// goback reaches WebView.goBack exactly once, which also drops the shadow's newest history
		// entry.
		assertEquals(1, page.getGoBackInvocations());
		assertEquals("false", ui.invoke("webview_cangoback", "{}"));

		// Information and intents.
		assertEquals("android", sys.invoke("get_info", "{\"name\":\"os\"}"));
		// display_width answers the resources' pixel width as a decimal string.
		assertEquals(String.valueOf(store.getResources().getDisplayMetrics().widthPixels),
				sys.invoke("get_info", "{\"name\":\"display_width\"}"));
		assertEquals("false", sys.invoke("is_task_running", "{\"tag\":\"sync\"}"));
		sys.invoke("invoke_browser", "{\"url\":\"" + host + "/help.html\"}");
		// getNextStartedActivity removes the intent from the queue, so each later call sees the
		// next one.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(host + "/help.html", browser.getDataString());
		// A page's intents reach only browsable activities, of the app it names, and its broadcasts only this app.
		sys.invoke("start_activity", "{\"action\":\"android.intent.action.VIEW\",\"uri\":\"" + host + "/about\",\"packagename\":\"" + app.getPackageName() + "\"}");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(app.getPackageName(), view.getPackage());
		// A page that names an activity of this app starts it, with its extras.
		sys.invoke("start_activity", "{\"action\":\"android.intent.action.MAIN\",\"packagename\":\"" + app.getPackageName()
				+ "\",\"classname\":\"com.garnovex.sishuchuanku.AboutActivity\",\"str_extra_name_1\":\"from\",\"str_extra_value_1\":\"store\"}");
		Intent about = shadowOf(app).getNextStartedActivity();
		// packagename plus classname make an explicit component, and each
		// str_extra_name_N/str_extra_value_N pair becomes one string extra.
		assertEquals("com.garnovex.sishuchuanku.AboutActivity", about.getComponent().getClassName());
		assertEquals("store", about.getStringExtra("from"));
		sys.invoke("broadcast_intent", "{\"action\":\"com.garnovex.sishuchuanku.widget.action.REFLESH_WIDGET_UI\"}");
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The newest broadcast is the one just sent, and its package is pinned to this app.
		assertEquals(app.getPackageName(), broadcasts.get(broadcasts.size() - 1).getPackage());

		// A script's callback URL is loaded through the platform proxy at once, and a followed link once, composed.
		sys.invoke("call_js", "{\"txt\":\"" + host + "/book/front/books.action?type=5\"}");
		assertEquals("http://" + LocalExtIfcEnv.defaultProxyAddress + "/book/front/books.action?type=5", page.getLastLoadedUrl());
		// true means the activity loads the link itself instead of letting the WebView follow it.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, host + "/book/front/books.action?type=6"));
		assertEquals(store.composeUrl(host + "/book/front/books.action?type=6"), page.getLastLoadedUrl());

		// A command left for the first touch runs when the page is touched.
		ui.invoke("webview_set_first_touch_act", "{\"cmd\":\"obj=sys,act=start_activity,action=android.intent.action.VIEW,uri=" + host + "%2Fabout\"}");
		// One timestamp serves as both down time and event time of the ACTION_DOWN at (50, 50).
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// The command left for the first touch runs later on the main looper, so the queue is
		// drained before checking.
		TestHost.idle();
		// The %2F in the cmd's uri arrives decoded as "/about".
		assertEquals(host + "/about", shadowOf(app).getNextStartedActivity().getDataString());

		// The popup page.
		ui.invoke("popup_webview", "{\"url\":\"" + host + "/book/front/books.action?type=3\",\"title\":\"Rankings\"}");
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchWebView.class.getName(), popupIntent.getComponent().getClassName());
		// Robolectric does not launch the popup on its own, so it is built from the intent
		// popup_webview started.
		SearchWebView popup = Robolectric.buildActivity(SearchWebView.class, popupIntent).setup().get();
		TestHost.idle();
		assertEquals("Rankings", popup.getTitle().toString());
		assertEquals(host + "/book/front/books.action?type=3", shadowOf((WebView) popup.findViewById(R.id.webView)).getLastLoadedUrl());
		// Identity check: the popup's local interface environment works on the very WebView the
		// popup shows.
		assertTrue(popup.m_localIfcEnv.getWebView() == popup.webView);
	}

	@Test
	public void loadWebviewShowsTheStoreUrlThroughThePlatformProxy() throws Exception {
		NavigationFrameActivity shelf = Robolectric.buildActivity(NavigationFrameActivity.class).setup().get();
		TestHost.idle();
		shelf.findViewById(R.id.nav_online).performClick();
		// The store is built from the intent the shelf started for result, the same path a user's
		// tap takes.
		OnlineActivity store = Robolectric.buildActivity(OnlineActivity.class, shadowOf(shelf).getNextStartedActivityForResult().intent).setup().get();
		ShadowWebView page = shadowOf(store.webView);
		assertTrue(TestHost.waitFor(() -> page.getLastLoadedUrl() != null, 20000));

		((UiJsInterface) page.getJavascriptInterface("bqsui")).invoke("load_webview", "{\"url\":\"" + host + "/book/front/books.action?type=4\"}");
		// load_webview goes through the proxy the same way call_js does.
		assertEquals("http://" + LocalExtIfcEnv.defaultProxyAddress + "/book/front/books.action?type=4", page.getLastLoadedUrl());
		// The proxied URL is fetched for real, so the proxy must forward to the test host, whose
		// page holds this title; try-with-resources closes the stream.
		try (InputStream in = new URL(page.getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Seven Small Rivers"));
		}
	}
}
