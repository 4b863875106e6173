/*
 * Tests drive BkService's "user" object through a BkClient against the BookServer from
 * TestHost.start, and check each answer's errcode together with the entries ConfStore keeps in its
 * "account" section. Each request is sent and its result awaited by task id and action, then the
 * account values are read back through the Robolectric application's ContentResolver. The "state"
 * entry reads "1" after register, "2" after activation or logout and "3" after login. The last two
 * tests set up OnlineActivity and drive its WebView client and its m_SH helper to check how the
 * store reacts to an HTTP auth request and to a not-logged-in error.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.BookServer;

/** Job 19: the account actions of BkService ("user") against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The server that the tests add users to and read issued codes and passwords from.
	 */
	private BookServer server;
	private BkClient client;
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start();
		client = new BkClient();
		// account() reads ConfStore through this resolver.
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Returns one value of the "account" section; after logout "passport" reads as the empty
	 * string.
	 */
	private String account(String name) {
		return ConfStore.getConfValue(cr, "account", name);
	}

	@Test
	public void loginAnswersTheBasicChallengeAndLogoutForgetsThePassport() throws Exception {
		server.addUser("anna", "secret");

		// A wrong password comes back as errcode -1.
		Bundle wrong = client.await(client.send("user", "login", "name", "anna", "password", "guess"), "login");
		assertEquals(-1, wrong.getInt("errcode"));

		Bundle ok = client.await(client.send("user", "login", "name", "anna", "password", "secret"), "login");
		assertEquals(0, ok.getInt("errcode"));
		assertEquals("3", account("state"));
		String passport = account("passport");
		assertTrue(passport.length() > 0);
		// Runs the queued work so the service's HTTP client manager holds the new passport before
		// it is compared.
		TestHost.idle();
		assertEquals(passport, TestHost.bkService.httpClientManager.passport);

		assertEquals(0, client.await(client.send("user", "logout"), "logout").getInt("errcode"));
		assertEquals("2", account("state"));
		assertEquals("", account("passport"));

		// An answer broken off is a failed login: nothing of it is saved.
		server.cutNextLogon();
		Bundle cut = client.await(client.send("user", "login", "name", "anna", "password", "secret"), "login");
		// Any non-zero errcode passes; "state" stays at "2" from the logout instead of moving to
		// "3".
		assertNotEquals(0, cut.getInt("errcode"));
		assertEquals("2", account("state"));
		assertEquals("", account("passport"));
	}

	@Test
	public void challengesGiveTheirLastParameter() {
		// In the Basic header realm is the only parameter, and in the Digest header nonce follows
		// realm, so both checks read the final quoted value.
		assertEquals("book", AuthChallenge.parse("Basic realm=\"book\"").getRealm());
		assertEquals("n1", AuthChallenge.parse("Digest realm=\"book\", nonce=\"n1\"").getNonce());
	}

	@Test
	public void registerWithSmsStepThenActivateLoginAndModifyUser() throws Exception {
		// Register answers need_act true and leaves "state" at "1" until activation.
		Bundle reg = client.await(client.send("user", "register", "name", "bob", "password", "pw1"), "register");
		assertEquals(0, reg.getInt("errcode"));
		assertTrue(reg.getBoolean("need_act"));
		assertEquals("1", account("state"));

		// The activation code is read from the server, the one an SMS step would deliver.
		String code = server.issuedCode("bob");
		Bundle act = client.await(client.send("user", "reg_activate", "name", "bob", "password", "pw1", "code", code), "reg_activate");
		assertEquals(0, act.getInt("errcode"));
		assertEquals("2", account("state"));
		assertEquals("pw1", server.password("bob"));

		// Its result is not asserted; it logs bob in before modifyuser is sent.
		client.await(client.send("user", "login", "name", "bob", "password", "pw1"), "login");
		Bundle mod = client.await(client.send("user", "modifyuser", "name", "bob", "password", "pw2"), "modifyuser");
		assertEquals(0, mod.getInt("errcode"));
		assertEquals("pw2", server.password("bob"));
		// modifyuser changes the password on the server and in the local "userpassword" entry.
		assertEquals("pw2", account("userpassword"));
	}

	@Test
	public void autoRegisterMakesATemporaryAccount() throws Exception {
		// auto_reg takes no parameters; the server picks a name beginning with "guest" and a
		// password, and both are saved locally.
		Bundle r = client.await(client.send("user", "auto_reg"), "auto_reg");
		assertEquals(0, r.getInt("errcode"));
		String name = account("logonname");
		assertTrue(name.startsWith("guest"));
		assertEquals(server.password(name), account("userpassword"));
		assertNotEquals("", account("user_id"));
	}

	@Test
	public void storeAnswersA401ByAutoRegisteringAndLoggingIn() throws Exception {
		// setup() runs create, start and resume; idle lets queued start-up work finish before the
		// WebView is read.
		OnlineActivity store = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		TestHost.idle();
		WebView web = store.webView;
		WebViewClient pages = shadowOf(web).getWebViewClient();
		String page = "http://" + server.host() + "/book/front/books.action?type=2";
		pages.shouldOverrideUrlLoading(web, page);
		// The auth request for realm "book" comes after the books page was requested, with the
		// handler argument passed as null.
		pages.onReceivedHttpAuthRequest(web, null, server.host(), "book");

		// Polls for up to 20000 ms; "3" means the auto-registered account is logged in.
		assertTrue(TestHost.waitFor(() -> "3".equals(account("state")), 20000));
		assertTrue(account("logonname").startsWith("guest"));
		assertTrue(account("passport").length() > 0);
		// Waits for strAuthorUrl to be cleared without asserting it; the last loaded URL is
		// checked next.
		TestHost.waitFor(() -> store.strAuthorUrl == null, 20000);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/book/front/books.action"));
	}

	@Test
	public void notLoggedInErrorOpensTheLoginScreen() throws Exception {
		OnlineActivity store = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		TestHost.idle();
		// Builds the request by hand with the same __obj and __action keys BkClient.send uses,
		// sent without any login first.
		Bundle modify = new Bundle();
		modify.putString("__obj", "user");
		modify.putString("__action", "modifyuser");
		modify.putString("password", "x");
		store.m_SH.sendRequest(modify, null);

		// Waits until the activity has started an activity for result.
		assertTrue(TestHost.waitFor(() -> shadowOf(store).peekNextStartedActivityForResult() != null, 20000));
		Intent login = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals("com.garnovex.action.loginclient.Login", login.getAction());
		// The login intent carries ConfStore.CONF_URI as its data and autologin set to true.
		assertEquals(ConfStore.CONF_URI, login.getData());
		assertTrue(login.getBooleanExtra("autologin", false));
	}
}
