/*
 * Bridge object that lets page script hand commands to OnlineActivity.
 */
package com.garnovex.sishuchuanku;

import android.webkit.JavascriptInterface;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

/**
 * 将第二个参数按JSON解析，并在新线程中处理其中的命令。
 */
public class OnlineScriptInterface
{
	OnlineActivity activity;

	public OnlineScriptInterface()
	{

	}

	public OnlineScriptInterface(OnlineActivity onlineActivity)
	{
		activity = onlineActivity;
	}

	@JavascriptInterface
	public final void invoke(String act, String json)
	{
		final ResponseParser parser = ResponseParser.parse(json);
		new Thread(new OnlineCommandRunnable(this, parser)).start();
	}
}
