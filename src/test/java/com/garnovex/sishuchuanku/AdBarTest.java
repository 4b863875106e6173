package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Job 24: the store's ad bar. BasicActivity.showAd shows it 2 s later through AdRotator, which
 * draws a network by the weights of assets/config.properties (defads: all four at 25). The
 * stand-in networks have no ad to serve, so each stays "requesting" and is replaced after 30 s.
 */
@RunWith(RobolectricTestRunner.class)
// AdRotator's System.currentTimeMillis then follows the main looper's clock, so its 30 s pass here.
@Config(instrumentedPackages = "com.garnovex.sishuchuanku.AdRotator")
public class AdBarTest {
	private ShadowLooper main;

	@Before
	public void setUp() throws Exception {
		TestHost.start().reset();
		main = shadowOf(Looper.getMainLooper());
	}

	@After
	public void tearDown() throws Exception {
		TestHost.server.reset();
	}

	private OnlineActivity openStore() {
		return Robolectric.buildActivity(OnlineActivity.class).setup().get();
	}

	@Test
	public void adBarRotatesOverTheFourNetworksByTheConfiguredWeights() {
		OnlineActivity store = openStore();
		ViewGroup bar = (ViewGroup) store.findViewById(R.id.ad_import);
		main.idleFor(2, TimeUnit.SECONDS);
		assertEquals(1, bar.getChildCount());
		View first = bar.getChildAt(0);

		// A network still asking keeps the bar for 30 s.
		store.showAd();
		main.idleFor(10, TimeUnit.SECONDS);
		assertSame(first, bar.getChildAt(0));

		Set<Class<?>> shown = new HashSet<Class<?>>();
		for (int i = 0; i < 60; i++) {
			main.idleFor(30, TimeUnit.SECONDS);
			store.showAd();
			main.idleFor(2, TimeUnit.SECONDS);
			assertEquals(1, bar.getChildCount());
			shown.add(bar.getChildAt(0).getClass());
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(com.google.ads.AdView.class,
				com.brivovio.szj.embeded.AdView.class, net.youmi.android.AdView.class,
				com.madhouse.android.ads.AdView.class)), shown);
	}

	/** A store opened after an earlier one downloaded the book server's ad configuration (8 h old). */
	private OnlineActivity storeAfterAdConfig(String flag, String config) throws Exception {
		TestHost.server.setAdConfig(flag, config);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
		prefs.edit().remove("get_admob_xml_time").commit();
		openStore();
		// An earlier store's download may still be queued; the configuration must be this answer's.
		AppConfig app = AppConfig.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(TestHost.waitFor(() -> prefs.contains("get_admob_xml_time") && flag.equals(app.admobFlag)
				&& config.equals(app.adConfig), 20000));
		return openStore();
	}

	@Test
	public void downloadedAdConfigReplacesTheWeightsOrTurnsTheBarOff() throws Exception {
		OnlineActivity store = storeAfterAdConfig("1", "smartmad:100,showAd:1");
		ViewGroup bar = (ViewGroup) store.findViewById(R.id.ad_import);
		for (int i = 0; i < 5; i++) {
			main.idleFor(30, TimeUnit.SECONDS);
			store.showAd();
			main.idleFor(2, TimeUnit.SECONDS);
			assertEquals(com.madhouse.android.ads.AdView.class, bar.getChildAt(0).getClass());
		}

		store = storeAfterAdConfig("1", "admob:50,youmi:50,showAd:0");
		main.idleFor(2, TimeUnit.SECONDS);
		assertEquals(0, ((ViewGroup) store.findViewById(R.id.ad_import)).getChildCount());

		store = storeAfterAdConfig("0", "admob:50,youmi:50,showAd:1");
		main.idleFor(2, TimeUnit.SECONDS);
		assertNull(store.m_adMgr);
	}
}
