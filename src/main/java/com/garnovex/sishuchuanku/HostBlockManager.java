/*
 * Counts network failures against the configured server host and, once failures persist, schedules
 * a HostListTask to look for backup hosts. The public report methods first check that the URL
 * targets the current host, which is always true for relative paths. reportNetworkFailure then
 * adds to the failure count, stamps the first-failure time and saves AppConfig. resetFailureCount
 * zeroes both values after a success. Every change to these counters is made while holding one
 * static lock.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

/**
 * Host阻塞管理器
 *
 */

public final class HostBlockManager {

	/**
	 * Keeps concurrent reports and resets from interleaving their read, modify and save steps on
	 * hostFailedCnt and hostFailedTs.
	 */
	private static Object lock = new Object();


	private static void reportNetworkFailure(Context ctx, HttpClientManager networkSession, TaskQueue taskQueue, int cnt) {

		if (ctx==null || networkSession==null || taskQueue==null) {
			Log.e("HostBlockMgr", "Invalid param. ctx: "+ctx+""+networkSession+""+taskQueue+", cnt:"+cnt);
			return;
		}

		synchronized(lock) {
			try {
				AppConfig config = AppConfig.getInstance(ctx);
				long now = System.currentTimeMillis();
				// A timestamp of 100 or less counts as unset, so only the first failure after a
				// reset records the time.
				if (config.hostFailedTs <=100) config.hostFailedTs  = now;
				config.hostFailedCnt += cnt;
				config.save(ctx.getContentResolver());
				Log.d("HostBlockMgr", "processNtfNetworkFailed. ts: "+config.hostFailedTs+", cnt: "+config.hostFailedCnt);
				// 首次失败已超过一小时且失败次数超过3次
				if ((now-config.hostFailedTs) > 3600000L && config.hostFailedCnt > 3L) {
		            // schedule check
					AbstractTask task = new HostListTask(ctx, null);
					// The check task reuses the caller's HTTP session. The counters are not reset
					// here, so every later failure queues another check while the condition holds;
					// for example, with a first failure at T and four failures counted, a report
					// at T+61 minutes queues one.
					task.networkSession = networkSession;
					taskQueue.submit(task, 3);
				}
			} catch(Throwable e) {
				Log.e("HostBlockMgr", "Exception", e);
			}
		}
	}

	public static void reportFailureForUrl(Context ctx, HttpClientManager networkSession, TaskQueue taskQueue, String url) {

		if (ctx==null || networkSession==null || taskQueue==null || url==null) {
			Log.e("HostBlockMgr", "Invalid param. ctx: "+ctx+""+networkSession+""+taskQueue+", url:"+url);
			return;
		}

		if (isHostMatch(ctx, url))
			reportNetworkFailure(ctx, networkSession, taskQueue, +1);
	}

	public static void resetFailureCount(Context ctx, String url) {

		if (ctx==null || url==null) {
			Log.e("HostBlockMgr", "Invalid param. ctx: "+ctx+", url:"+url);
			return;
		}

		synchronized(lock) {
			AppConfig config = AppConfig.getInstance(ctx);
			// When both counters are already zero, the host lookup and the save are skipped.
			if (0!=config.hostFailedCnt || 0!=config.hostFailedTs ) {
				if (isHostMatch(ctx, url)) {
					Log.d("HostBlockMgr", "reset failed cnt");
					config.hostFailedCnt = 0;
					config.hostFailedTs = 0;
					config.save(ctx.getContentResolver());
				}
			}
		}
	}

	public static void reportFailureForEnv(ServiceEnv env, String url) {
		if (env==null || url==null) {
			Log.e("HostBlockMgr", "Invalid param. env: "+env+", url:"+url);
			return;
		}

		if (isHostMatch(env.context, url)) {
			reportNetworkFailure(env.context, env.httpClientManager, env.taskQueue, +1);
		}
	}

	/**
	 * Returns true for relative paths, and for absolute URLs whose host from
	 * StringUtil.extractHost equals serverHost ignoring case. A null context, URL or host gives
	 * false.
	 */
	private static boolean isHostMatch(Context ctx, String url) {

		if (null==ctx || null==url) return false;

		if (url.startsWith("/")) return true;	// 相对路径, 直接算作本机host

		boolean ret = false;
		String curhost = AppConfig.getInstance(ctx).serverHost;
		String urlhost = StringUtil.extractHost(url);
		if (null!=curhost && null!=urlhost && curhost.equalsIgnoreCase(urlhost)) {
			ret = true;
		} else {
			Log.d("HostBlockMgr", "Not my host. ctx: "+ctx+", url:"+url+", myhost: "+curhost);
		}

		return ret;
	}
}
