/*
 * Checks that setting up OnlineActivity fetches the server's ad configuration and keeps it in
 * three places: AppConfig's admobFlag and adConfig fields, ConfStore's "uclient_framework_cfg"
 * section under "admob" and "ad_cfg", and the "get_admob_xml_time" key of "serial_prefs".
 */
package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 28: opening the store fetches the ad configuration and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
	@Test
	public void storeFetchesAndKeepsTheAdConfiguration() throws Exception {
		// The server will answer with flag "0" and this weights string.
		TestHost.start().setAdConfig("0", "youmi:100,showAd:0");
		Application app = RuntimeEnvironment.getApplication();

		Robolectric.buildActivity(OnlineActivity.class).setup();

		final AppConfig config = AppConfig.getInstance(app);
		// The fetch ends after setup returns, so this polls for up to 20 s before the other places
		// are checked.
		assertTrue(TestHost.waitFor(() -> "youmi:100,showAd:0".equals(config.adConfig), 20000));
		assertEquals("0", config.admobFlag);
		assertEquals("0", ConfStore.getConfValue(app.getContentResolver(), "uclient_framework_cfg", "admob"));
		assertEquals("youmi:100,showAd:0", ConfStore.getConfValue(app.getContentResolver(), "uclient_framework_cfg", "ad_cfg"));
		assertTrue(app.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE).contains("get_admob_xml_time"));
	}
}
