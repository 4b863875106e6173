/*
 * Tests bind BkService as an outside app through BkClient and use its "network" object: single,
 * batch and cached downloads into files under the app's "api" directory, an upload, task
 * cancelling, callback unregistering and the traffic count. Downloads name the server's chapter
 * URL built from CHAPTER plus a book id and chapter number, and each result is matched by task id
 * and action. Task ids of mt_ actions lie above BkService.getTaskCodeMax, while cached_download
 * ids lie in 1..getTaskCodeMax. The traffic test destroys the service, builds a new one through
 * Robolectric and restores the count from the saved state string.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garnovex.sishuchuanku.service.BkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bookserver.BookServer;

/** Jobs 21 and 27: BkService as another app binds and uses it, and its traffic count. */
@RunWith(RobolectricTestRunner.class)
public class BkServiceApiTest {
	/**
	 * A path without a host; requests built from it are answered by the server TestHost started.
	 */
	private static final String CHAPTER = "/book/front/downloadbookitem.action?id=";

	private BookServer server;
	private BkClient client;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start();
		client = new BkClient();
		// text() reads the downloaded files back from this directory.
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "api");
	}

	private String fileUri(String name) {
		return "file://" + new File(dir, name).getAbsolutePath();
	}

	private String text(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void transfersAndQueries() throws Exception {
		int single = client.send("network", "mt_download", "url", CHAPTER + "101&bookitem=1", "uri", fileUri("c1.txt"),
				"do_progress_call", true);
		assertTrue(single > BkService.getTaskCodeMax());
		Bundle done = client.await(single, "mt_download");
		assertEquals(0, done.getInt("errcode"));
		assertEquals(200, done.getInt("code"));
		assertTrue(text("c1.txt").startsWith("第一章"));
		// do_progress_call true asks for download_progress_ntf results under the same task id;
		// only their arrival is checked.
		assertNotNull(client.find(single, "download_progress_ntf"));

		// "(*)" in url and uri is replaced by each id from id_start to id_end, so 1..3 fetches
		// bookitem=1..3 into b1.txt..b3.txt and count_2 reports 3.
		int batch = client.send("network", "mt_batch_download", "url", CHAPTER + "102&bookitem=(*)", "uri", fileUri("b(*).txt"),
				"id_start", 1, "id_end", 3);
		Bundle all = client.await(batch, "mt_batch_download");
		assertEquals(0, all.getInt("errcode"));
		assertEquals(3, all.getInt("count_2"));
		assertTrue(text("b3.txt").length() > 0);

		int upload = client.send("network", "mt_upload", "url", "/book/front/AddHotFromClient.action?data=103:2",
				"content_type", "text/plain", "data", "103:2".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, client.await(upload, "mt_upload").getInt("errcode"));
		// After the upload of "103:2" the server counts 2 reads for book 103.
		assertEquals(2, server.readCount("103"));

		int cached = client.send("network", "cached_download", "url", CHAPTER + "103&bookitem=2", "uri", fileUri("k2.txt"));
		assertTrue(cached > 0 && cached <= BkService.getTaskCodeMax());
		assertEquals(0, client.await(cached, "cached_download").getInt("errcode"));
		assertTrue(text("k2.txt").length() > 0);

		assertEquals(server.host(), client.service.queryInfo("server.host").getString("server.host"));
		assertTrue(client.service.queryInfo("network.connected").getBoolean("network.connected"));
		// checkState sets mode.online to "false" and returns true; queryInfo then reports it off.
		assertTrue(client.service.checkState("mode.online", "false"));
		assertFalse(client.service.queryInfo("mode.online").getBoolean("mode.online"));
	}

	@Test
	public void cancelledTaskNeverRuns() throws Exception {
		// a host that accepts and never answers keeps the task worker busy
		final ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Accepted sockets stay open so the host never answers; they are closed at the end.
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					held.add(silent.accept());
				}
			} catch (Exception closed) {
			}
		});
		acceptor.start();
		// This task holds the worker on the silent host, so the next two wait behind it.
		int busy = client.send("network", "cached_download", "url", "http://127.0.0.1:" + silent.getLocalPort() + "/x");
		int cancelled = client.send("network", "cached_download", "url", CHAPTER + "101&bookitem=2", "uri", fileUri("x2.txt"));
		int after = client.send("network", "cached_download", "url", CHAPTER + "101&bookitem=3", "uri", fileUri("x3.txt"));
		// The cancel reaches the second task while it is still queued; the third stays.
		client.service.cancelTask(cancelled);
		// Once the busy task has connected, closing the sockets makes it end with errcode -3.
		TestHost.waitFor(() -> !held.isEmpty(), 20000);
		silent.close();
		for (Socket s : held) {
			s.close();
		}

		assertEquals(-3, client.await(busy, "cached_download").getInt("errcode"));
		assertEquals(0, client.await(after, "cached_download").getInt("errcode"));
		// The cancelled task sends no result and writes no file.
		assertNull(client.find(cancelled, "cached_download"));
		assertFalse(new File(dir, "x2.txt").exists());
	}

	@Test
	public void noResultAfterUnregister() throws Exception {
		// A second client whose callback is unregistered through a fresh proxy from callback();
		// its empty results list shows the unregister took effect.
		BkClient gone = new BkClient();
		gone.service.unregisterCallback(gone.callback());
		gone.send("network", "cached_download", "url", CHAPTER + "101&bookitem=1", "uri", fileUri("g1.txt"));
		// Awaiting a later task on the other client gives gone's download time to finish; g1.txt
		// existing shows it ran without any callback.
		client.await(client.send("network", "cached_download", "url", CHAPTER + "101&bookitem=2", "uri", fileUri("g2.txt")),
				"cached_download");
		assertTrue(new File(dir, "g1.txt").exists());
		assertTrue(gone.results.isEmpty());
	}

	@Test
	public void trafficIsCountedAndKeptAcrossARestart() throws Exception {
		// The first data connection also fetches the function entries; that traffic counts as well.
		client.await(client.send("network", "mt_download", "url", CHAPTER + "101&bookitem=2", "uri", fileUri("t0.txt")), "mt_download");
		// Waits until the function entries were fetched, so that traffic is already in "before".
		assertTrue(TestHost.waitFor(() -> ConfStore.getConfValue(RuntimeEnvironment.getApplication().getContentResolver(),
				"functionentry", "_LastFetchTime") != null, 20000));
		long before = client.service.queryInfo("newtork.currentflow").getLong("newtork.currentflow");
		int id = client.send("network", "mt_download", "url", CHAPTER + "101&bookitem=1", "uri", fileUri("t1.txt"),
				"flowtag", "book");
		client.await(id, "mt_download");
		// The expected count is "before" plus the downloaded file's size: 5000 bytes before and a
		// 1200-byte file give 6200.
		long bytes = before + new File(dir, "t1.txt").length();
		assertEquals(bytes, client.service.queryInfo("newtork.currentflow").getLong("newtork.currentflow"));

		// The saved state string is taken before the service is destroyed.
		String saved = client.service.queryInfo("sys.savedstate").getString("sys.savedstate");
		TestHost.bkService.onDestroy();
		// A new instance starts at 0; checkState with the saved string brings the count back.
		BkService restarted = Robolectric.buildService(BkService.class).create().get();
		IBkService again = IBkServiceStub.asInterface(restarted.onBind(null));
		assertEquals(0, again.queryInfo("newtork.currentflow").getLong("newtork.currentflow"));
		assertTrue(again.checkState("sys.savedstate", saved));
		assertEquals(bytes, again.queryInfo("newtork.currentflow").getLong("newtork.currentflow"));
	}
}
