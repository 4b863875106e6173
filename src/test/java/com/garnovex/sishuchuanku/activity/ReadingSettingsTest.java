/*
 * Changes reading settings in the settings activity and checks that the reader applies them once
 * it gets the result back. The settings are a theme with white text, custom word and background
 * colours, an extra line spacing, and a slide setting after which a fling no longer turns the
 * page. setUp starts a fresh process and adds a 40-line fourth chapter to book 102, so there are
 * pages to turn.
 */
package com.garnovex.sishuchuanku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: a theme, custom colours, a spacing and a toggle set in the settings and applied by the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {
	@Before
	public void setUp() throws Exception {
		TestHost.start();
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			text.append("Line ").append(i).append(" of the long night at the lighthouse.\n");
		}
		TestHost.server.appendChapter("102", "Chapter 4: The Long Night", text.toString());
	}

	@After
	public void tearDown() throws Exception {
		TestHost.server.reset();
	}

	/**
	 * Wraps setProgress in the start and stop callbacks, as a real drag would, because setProgress
	 * on its own only reports a progress change.
	 */
	private static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	/**
	 * A leftward swipe from x 300 to x 100 at y 200, over 20 ms.
	 */
	private static void fling(Activity reader) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
		TestHost.idle();
	}

	/**
	 * The colour view opens a dialog with red, green and blue bars. Each bar's progress is set,
	 * and confirm applies the colour.
	 */
	private static void pickColour(BookSettingActivity settings, int viewId, int r, int g, int b) {
		settings.findViewById(viewId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.d_r_char)).setProgress(r);
		((SeekBar) dialog.findViewById(R.id.d_g_char)).setProgress(g);
		((SeekBar) dialog.findViewById(R.id.d_b_char)).setProgress(b);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void settingsAreAppliedByTheReader() throws Exception {
		ReaderTest.shelve("102", 4, 0, 4);
		ReadBookContentActivity reader = ReaderTest.open("102").get();
		fling(reader);
		// Before any change, the fling turns from page 0 to page 1.
		assertEquals(1, reader.nCurPage);

		reader.findViewById(R.id.btnSetting).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		BookSettingActivity settings = Robolectric.buildActivity(BookSettingActivity.class, request.intent).setup().get();
		TextView sample = settings.findViewById(R.id.text_sample);
		// The theme names are dark on the light panel.
		assertTrue(Color.luminance(((TextView) settings.findViewById(R.id.item1)).getCurrentTextColor()) < 0.5f);

		// Picking item2 changes the sample text to white straight away. The custom colours below
		// are picked after item6 is selected.
		settings.findViewById(R.id.item2).performClick();
		assertEquals(Color.WHITE, sample.getCurrentTextColor());

		settings.findViewById(R.id.item6).performClick();
		pickColour(settings, R.id.color_word, 200, 30, 40);
		pickColour(settings, R.id.color_background, 250, 240, 200);
		assertEquals(Color.rgb(200, 30, 40), sample.getCurrentTextColor());

		// The spacing bar's progress is shown in pixels, so 8 reads "8px", and it reaches the
		// reader as 8 px of extra line spacing.
		drag((SeekBar) settings.findViewById(R.id.sb_distance), 8);
		assertEquals("8px", ((TextView) settings.findViewById(R.id.tv_distance)).getText().toString());
		SeekBar slide = settings.findViewById(R.id.sb_slide);
		drag(slide, 30);
		// The slide bar's maximum is 10, so a progress of 30 is clamped to 10.
		assertEquals(10, slide.getProgress());

		settings.findViewById(R.id.imagbtn_close).performClick();
		assertTrue(settings.isFinishing());
		// Close finishes with save_setting_action 3 in the result. Handing that result to the
		// reader makes it apply the new settings.
		assertEquals(3, shadowOf(settings).getResultIntent().getIntExtra("save_setting_action", 0));
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		TestHost.idle();

		TextView page = reader.findViewById(R.id.content1);
		assertEquals(Color.rgb(200, 30, 40), page.getCurrentTextColor());
		assertEquals(Color.rgb(250, 240, 200), ((ColorDrawable) reader.findViewById(R.id.ebookArea).getBackground()).getColor());
		assertEquals(8f, page.getLineSpacingExtra(), 0.01f);
		// With the slide setting at 10, a fling no longer turns the page, and nCurPage stays 1.
		fling(reader);
		assertEquals(1, reader.nCurPage);
	}
}
