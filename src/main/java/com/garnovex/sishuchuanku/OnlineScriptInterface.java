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
	public final void invoke(String param1, String param2)
	{
		// Parsing runs on the calling thread. Each call then starts its own thread, so commands
		// have no set order.
		final ResponseParser jW = ResponseParser.parse(param2);
		new Thread(new OnlineCommandRunnable(this, jW)).start();
	}
}
