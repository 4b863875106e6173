/*
 * Puts a download record in the book provider with status 1 and a download time eleven hours old,
 * builds the shelf activity, and checks the record now shows status 2. It then sends a media-eject
 * broadcast and the power-down broadcast. After each one it idles the host and checks for a toast:
 * the first must carry the logo_exists_10 text, and the second may carry any text.
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 29: the download service's storage-card and power-down notices, and stale downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHousekeepingTest {
	@Test
	public void staleDownloadIsPausedAndCardRemovalAndPowerDownAreNoticed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BookItem book = new BookItem();
		book.bookId = "101";
		book.bookName = "Stale";
		book.bookStatus = 1;
		// downloadTime holds epoch milliseconds as a string; 11 * 3600000 ms puts it eleven hours
		// in the past.
		book.downloadTime = String.valueOf(System.currentTimeMillis() - 11 * 3600000L);
		app.getContentResolver().insert(BookDbHelper.buildBookItemUri(null), BookItem.toContentValues(book));
		// The record is inserted before the host starts and before the shelf is built, so it is
		// already in the provider when the shelf first reads it.
		TestHost.start();

		Robolectric.buildActivity(NavigationFrameActivity.class).setup();
		// The record is read with no wait, so the change to status 2 must be done by the time the
		// shelf's setup returns.
		assertEquals(2, BookItemManager.getInstance(app).getBookItem("101").bookStatus);

		String notice = app.getString(R.string.logo_exists_10);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		// The idle runs the main-thread work posted by the broadcast's receiver, so the toast is
		// recorded before the assertion.
		TestHost.idle();
		assertEquals(notice, ShadowToast.getTextOfLatestToast());

		// Clearing the recorded toasts makes the next check depend on the power-down broadcast
		// alone, not on the eject notice that is still recorded.
		ShadowToast.reset();
		app.sendBroadcast(new Intent("oms.action.POWERDOWN"));
		TestHost.idle();
		assertNotNull(ShadowToast.getLatestToast());
	}
}
