/*
 * Tests follow BkService opening its data connection while a BkClient downloads chapters, reading
 * "network.connected" through queryInfo and the sys/ntf status results. status() keeps those
 * results in arrival order and notified() looks for a notification by its ticker text. The second
 * test turns online mode off, which closes the connection, then removes the active network so the
 * next opening fails.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 26: BkService opens the data connection through DataConnectionMgr before it goes to the
 * network, and the platform's answers reach every client as sys/ntf status (1 opening, 2 opened
 * with its error code) and show as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DataConnectionTest {
	private Application app;
	private BkClient client;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		client = new BkClient();
	}

	private boolean connected() throws Exception {
		return client.service.queryInfo("network.connected").getBoolean("network.connected");
	}

	/**
	 * Downloads the given chapter of book 101 into the files directory and returns the result's
	 * errcode.
	 */
	private int download(int chapter) throws Exception {
		int id = client.send("network", "mt_download", "url", "/book/front/downloadbookitem.action?id=101&bookitem=" + chapter,
				"uri", "file://" + new File(app.getFilesDir(), chapter + ".txt").getAbsolutePath());
		return client.await(id, "mt_download").getInt("errcode");
	}

	private List<Bundle> status() {
		List<Bundle> found = new ArrayList<Bundle>();
		for (Bundle b : client.results) {
			if ("sys".equals(b.getString("__obj")) && "ntf".equals(b.getString("__action"))) {
				found.add(b);
			}
		}
		return found;
	}

	private boolean notified(String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a null ticker into "null" rather than throwing.
			if (text.equals(String.valueOf(n.tickerText))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void opensBeforeTheFirstNetworkUseAndReportsItsStatus() throws Exception {
		assertFalse(connected());
		assertEquals(0, download(1));
		assertTrue(connected());
		// Two statuses: ntfcode 1 with the opening_network text, then ntfcode 2 with errcode 0.
		assertTrue(TestHost.waitFor(() -> status().size() == 2, 20000));
		assertEquals(1, status().get(0).getInt("ntfcode"));
		assertEquals(app.getString(R.string.opening_network), status().get(0).getString("errmsg"));
		assertTrue(notified(app.getString(R.string.opening_network)));
		assertEquals(2, status().get(1).getInt("ntfcode"));
		assertEquals(0, status().get(1).getInt("errcode"));

		// Once open, later requests do not open it again.
		assertEquals(0, download(2));
		TestHost.idle();
		// Still 2 after the second download, so no new statuses were sent.
		assertEquals(2, status().size());
	}

	@Test
	public void offlineModeClosesItAndAFailedOpenIsShown() throws Exception {
		assertEquals(0, download(1));
		assertTrue(client.service.checkState("mode.online", "false"));
		assertFalse(connected());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the platform reports no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The result is not checked; the connection counts as open again afterwards.
		download(2);
		assertTrue(connected());
		// 4 is the two statuses of the first opening plus two of the failed reopening.
		assertTrue(TestHost.waitFor(() -> status().size() == 4, 20000));
		Bundle end = status().get(3);
		assertEquals(2, end.getInt("ntfcode"));
		assertNotEquals(0, end.getInt("errcode"));
		assertTrue(notified(end.getString("errmsg")));
	}
}
