/*
 * Serves two roles: static helpers for display metrics, storage state, package and telephony data
 * and directory deletion, and a DownloadCallback for single downloads. The helpers catch
 * exceptions and fall back to fixed defaults. The callback side turns progress and completion into
 * bundles dispatched through host.env.serviceProxy to sessionId.
 */
package com.garnovex.sishuchuanku;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class DownloadProgressListener implements DownloadCallback {
	private int sessionId;
	private DownloadManager host;

	DownloadProgressListener(DownloadManager host, int sessionId) {
		this.host = host;
		this.sessionId = sessionId;
	}

	/**
	 * Leaves host null and sessionId zero, so the callback methods need the two-argument
	 * constructor.
	 */
	public DownloadProgressListener() {
	}

	/**
	 * Returns the default display's density, or 1 if any step throws.
	 */
	public static float getDensity(Context context) {
		float v = 1f;
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			v = dm.density;
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return v;
	}

	/**
	 * With densityFactoredPixel set and a density above 1.001, raw pixels are divided by density:
	 * 480 px at 1.5 gives 320. Otherwise it returns raw pixels, and 320 if a step throws.
	 */
	public static int getScreenWidth(Context context, boolean densityFactoredPixel) {
		int w = 320;
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			if (densityFactoredPixel && dm.density > 1.001f) {
				w = (int) (display.getWidth() / dm.density);
			} else {
				w = display.getWidth();
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return w;
	}

	/**
	 * Scaling follows getScreenWidth: 800 px at density 1.5 gives 533. The fallback is 480.
	 */
	public static int getScreenHeight(Context context, boolean densityFactoredPixel) {
		int h = 480;
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			if (densityFactoredPixel && dm.density > 1.001f) {
				h = (int) (display.getHeight() / dm.density);
			} else {
				h = display.getHeight();
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return h;
	}

	/**
	 * Walks the tree breadth-first with a queue. A directory that still has entries deletes its
	 * files, queues its subdirectories and puts itself back at the tail. It is deleted only on a
	 * later pass that finds it empty.
	 */
	public static void deleteDir(String path) {
		if (path == null || path.length() <= 0) {
			Log.e("Utils", "Invalid param. path: " + path);
			return;
		}
		try {
			LinkedList<File> dirs = new LinkedList<File>();
			dirs.addLast(new File(path));

			Log.d("Utils", "deleteDir " + path);
			while (dirs.size() > 0) {
				File dir = dirs.removeFirst();
				// Paths already removed, or queued twice, fail the exists check and are skipped.
				if (dir != null && dir.exists()) {
					if (!dir.isDirectory()) {
						dir.delete();
					} else {
						File[] files = dir.listFiles();
						if (files == null || files.length <= 0) {
							dir.delete();
						} else {
							dirs.addLast(dir);
							for (File f : files) {
								if (!f.isDirectory()) {
									f.delete();
								} else {
									dirs.addLast(f);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
	}

	public static void logException(Throwable e, String info) {
		String s;
		if (e != null) {
			s = info + " " + e.getClass().getName() + " " + e.getMessage() + " " + e.toString();
		} else {
			s = "" + info;
		}
	}

	/**
	 * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
	 */
	public static boolean isSdcardMounted() {
		boolean ret = true;
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Log.e("Utils", "No sdcard");
			ret = false;
		}
		return ret;
	}
	/**
	 * Only 301, 302, 303 and 307 count as redirects; other 3xx codes such as 304 do not.
	 */
	public static boolean isRedirectCode(int code) {
		if (301 == code || 302 == code || 303 == code || 307 == code) {
			return true;
		}
		return false;
	}

	/**
	 * A missing component makes getActivityInfo throw NameNotFoundException, which is caught and
	 * turned into false.
	 */
	public static boolean isActivityExists(Context context, String packageName, String activityName) {
		try {
			ActivityInfo ai = context.getPackageManager().getActivityInfo(new ComponentName(packageName, activityName),
					PackageManager.GET_META_DATA);
			if (ai != null) {
				Log.d("Utils", "ai.name: " + ai.name);
				return true;
			}
		} catch (Exception e) {
			Log.d("Utils", "Activity not exists: " + packageName + "/" + activityName + ", " + e.getClass().getName() + ", " + e.getMessage());
		}
		return false;
	}
 
	/**
	 * Copies in 1 KB chunks until read returns -1. It does not close the given stream, so the
	 * caller still owns it.
	 */
	public static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);

		byte[] buffer = new byte[1024];

		for (int cnt = stream.read(buffer); -1 != cnt; cnt = stream.read(buffer)) {
			bo.write(buffer, 0, cnt);
		}
		bo.flush();
		bo.close();

		return bo.toByteArray();
	}

	/**
	 * Falls back to "01.00.00" when the package's version name is null, empty or cannot be read.
	 */
	public static String getVersionName(Context context) {
		String versionName = "01.00.00";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "01.00.00";
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
			versionName = "01.00.00";
		}
		return versionName;
	}

	/**
	 * Uses the device id when the subscriber id is null or empty, and returns an empty string if
	 * either call throws.
	 */
	public static String getSubscriberId(Context context) {
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			if(null == imsi || imsi.length() <= 0) {
				imsi = tm.getDeviceId();
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception ", e);
			imsi = "";
		}
		return imsi;
	}

	public static boolean isEnglishLocale(Context context) {
		// c_language is read from the app's resources, so the result follows the locale-qualified
		// resource set in use.
		return "en".equals(context.getString(R.string.c_language));
	}

	@Override
	public final void onChunkProgress(DownloadTask task, String url, String contentUri, int currentSize, int totalSize) {
		Bundle params = new Bundle(7);
		params.putInt("taskid", task.getTaskId());
		params.putString("__obj", "network");
		params.putString("__action", "download_progress_ntf");
		params.putString("url", url);
		// Unlike onChunkDone, contentUri goes out unchanged here, so it may be null.
		params.putString("uri", contentUri);
		params.putInt("current_size", currentSize);
		params.putInt("total_size", totalSize);
		host.env.serviceProxy.dispatch(params, sessionId);
	}

	@Override
	public final void onChunkDone(DownloadTask task, String url, String contentUri, int statusCode, String message) {
		try {
			if (task == null) {
				Log.e(DownloadManager.TAG, "Invalid param: r1=" + task);
				return;
			}

			// The id comes from the task itself, and no count fields are sent because each
			// download is a single item.
			Bundle params = new Bundle(8);
			params.putInt("taskid", task.getTaskId());
			params.putString("__obj", "network");
			params.putString("__action", "mt_download");
			params.putString("url", url);
			params.putString("uri", contentUri != null ? contentUri : "");
			params.putInt("code", task.getStatusCode());
			params.putInt("errcode", task.getErrorCode());
			params.putString("errmsg", task.getErrorMessage());
			host.env.serviceProxy.dispatch(params, sessionId);
		} catch (Exception e) {
			Log.e(DownloadManager.TAG, "Exception", e);
		}
	}
}
