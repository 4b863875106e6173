package com.garnovex.sishuchuanku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.service.BkService;
import com.garnovex.sishuchuanku.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import bookserver.BookServer;
import proxy.LocalProxy;

/**
 * The host's part of a run under Robolectric, done as Android would do it for a fresh process:
 * the book-server stand-in on 127.0.0.1 with {@code server_host} pointed at it through the settings
 * provider, the platform's local proxy stand-in on 127.0.0.1:5789 relaying to it, and BkService and
 * DownloadService created for real and made bindable (Robolectric does not create a bound service by
 * itself).
 */
public final class TestHost {
	/** One stand-in server and proxy per test JVM. */
	public static BookServer server;
	public static LocalProxy proxy;
	public static BkService bkService;
	public static DownloadService downloadService;

	private TestHost() {
	}

	/** Starts a fresh "process" of the app against the stand-in server. */
	public static BookServer start() throws Exception {
		if (server == null) {
			server = BookServer.start();
			try {
				proxy = LocalProxy.start(LocalProxy.PORT, server.host());
			} catch (java.net.BindException e) {
				// 5789 held by another process (another build's run): a free port, and the app's proxy address set to it.
				proxy = LocalProxy.start(0, server.host());
				LocalExtIfcEnv.defaultProxyAddress = proxy.host();
			}
		}
		server.reset();
		clearStatics();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ConfStore.setConfValue(app.getContentResolver(), "uclient_framework_cfg", "server_host", server.host());
		bkService = Robolectric.buildService(BkService.class).create().get();
		bindable(app, BkService.class, bkService.onBind(new Intent(app, BkService.class)));
		downloadService = Robolectric.buildService(DownloadService.class).create().get();
		bindable(app, DownloadService.class, downloadService.onBind(new Intent(app, DownloadService.class)));
		idle();
		return server;
	}

	private static void bindable(Application app, Class<?> cls, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), binder);
	}

	/** Runs what is posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, while worker threads and the server work. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	/** Singletons of the previous test's process. */
	private static void clearStatics() throws Exception {
		setStatic(AppConfig.class, "instance");
		setStatic(BookItemManager.class, "instance");
		setStatic(BookLogoCache.class, "instance");
		setStatic(BookLogoCache.class, "mCtx");
		setStatic(DownloadService.class, "instance");
		setStatic(NavigationFrameActivity.class, "serviceBinder");
	}

	private static void setStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
