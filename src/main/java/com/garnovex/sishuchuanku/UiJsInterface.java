package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The page's "bqsui" object: invoke(act, json) hands the command and its parameters (the keys of
 * the JSON object) to UiExtIfc on the UI thread and returns its answer.
 */
public class UiJsInterface
{
	final OnlineActivity activity;

	public UiJsInterface(OnlineActivity onlineActivity)
	{
		activity = onlineActivity;
	}

	ExtIfc createIfc(LocalExtIfcEnv env)
	{
		return new UiExtIfc(env);
	}

	@JavascriptInterface
	public final String invoke(String act, String json)
	{
		final Bundle param = new Bundle();
		try {
			if (json != null && json.length() > 0) {
				JSONObject obj = new JSONObject(json);
				Iterator keys = obj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					param.putString(key, obj.optString(key, null));
				}
			}
			if (act != null && act.length() > 0) {
				param.putString("act", act);
			}
			final ExtIfc ifc = createIfc(activity.m_localIfcEnv);
			// The views and the WebView may only be touched on the UI thread; the page waits for
			// the answer.
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				public String call() {
					return ifc.invoke(param);
				}
			});
			activity.runOnUiThread(task);
			String result = task.get(10, TimeUnit.SECONDS);
			return result == null ? "" : result;
		} catch (Exception e) {
			OnlineActivity.log.error("invoke " + act + " failed: " + e);
			return "";
		}
	}
}
