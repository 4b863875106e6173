/*
 * Sends function-entry and network-failure requests through BkClient to the book server that
 * TestHost starts, then checks what lands in the conf store and in AppConfig. Each test builds its
 * client only after the server is up. send returns a request id, and await uses that id to collect
 * the matching answer. The first two tests read the functionentry group: one awaits the answer
 * directly, and the other polls until the background fetch stores _LastFetchTime. The third test
 * seeds two host-list URLs and a failure record, saves them, then polls the same AppConfig object
 * until its list is rotated.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import bookserver.BookServer;

/** Job 20: the function entries, and the backup-host list fetched after repeated failures. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
	/**
	 * Kept from setUp so that tests can compare stored host values with the running server's host
	 * and host-list URL.
	 */
	private BookServer server;
	private BkClient client;
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start();
		client = new BkClient();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void functionEntriesAreFetchedAndStored() throws Exception {
		// The answer is matched by request id and action name, and its errcode must be 0.
		int id = client.send("user", "checkfunctionentry");
		assertEquals(0, client.await(id, "checkfunctionentry").getInt("errcode"));
		assertEquals("/mservices/phone/regmsp.action", ConfStore.getConfValue(cr, "functionentry", "regmsp"));
		assertEquals(server.host(), ConfStore.getConfValue(cr, "functionentry", "server_host"));
		// _LastFetchTime is stored as text and must parse to a positive number; the next test
		// waits for this value to become non-null.
		assertTrue(Long.parseLong(ConfStore.getConfValue(cr, "functionentry", "_LastFetchTime")) > 0);
	}

	@Test
	public void firstDataConnectionFetchesTheFunctionEntries() throws Exception {
		// auto_reg is sent without awaiting an answer, because the entries are fetched in the
		// background; the test therefore polls for up to 20 seconds.
		client.send("user", "auto_reg");
		assertTrue(TestHost.waitFor(() -> ConfStore.getConfValue(cr, "functionentry", "_LastFetchTime") != null, 20000));
		assertEquals("/mservices/phone/regmsp.action", ConfStore.getConfValue(cr, "functionentry", "regmsp"));
	}

	@Test
	public void failuresOverAnHourFetchTheHostListAndRotateAFailingListUrl() throws Exception {
		final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
		final String next = "http://" + server.host() + "/phone/hostlist2.html";
		config.backHostUrls = new ArrayList<String>(Arrays.asList(server.hostListUrl(), next));
		// The failure time is two hours ago and the count is three, the case the test's name calls
		// failures over an hour.
		config.hostFailedTs = System.currentTimeMillis() - 2 * 3600000L;
		config.hostFailedCnt = 3;
		// save writes the fields through the resolver, but the wait below polls this in-memory
		// instance, so the rotation must show up on this same object.
		config.save(cr);

		client.send("user", "action_sys_ntf_networkfailed", "url", "/book/front/books.action");

		// the stand-in's page holds no host list, so the list fetch fails and its url goes last
		assertTrue(TestHost.waitFor(() -> next.equals(config.backHostUrls.get(0)), 20000));
		assertEquals(Arrays.asList(next, server.hostListUrl()), config.backHostUrls);
		// Once the host-list step has run, the failure count is back to zero.
		assertEquals(0, config.hostFailedCnt);
	}
}
