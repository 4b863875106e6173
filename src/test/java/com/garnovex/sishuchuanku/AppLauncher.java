package com.garnovex.sishuchuanku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as a person launches it, under Robolectric as the Android host. It starts
 * the book-server stand-in, starts App from the manifest's launcher intent, follows it to the
 * bookshelf and prints the texts that the shown screen shows. It asserts nothing and is left out
 * of the default test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		TestHost.start();
		System.out.println("book server stand-in: http://" + TestHost.server.host());
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = Robolectric.buildActivity(App.class, launcher).setup().get();
		TestHost.idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, next).setup().get();
		}
		TestHost.waitFor(() -> false, 3000);
		System.out.println("shown screen: " + shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"");
		print(shown.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
