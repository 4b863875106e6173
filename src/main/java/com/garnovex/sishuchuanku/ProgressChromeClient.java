/*
 * Forwards WebView load progress to the activity's window progress bar.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	private Activity activity = null;

	public ProgressChromeClient(AbstractSingleWebPage page, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// WebView reports progress as 0 to 100, while Activity.setProgress expects 0 to 10000, so
		// the value is scaled by 100.
		this.activity.setProgress(newProgress * 100);

	}

}
