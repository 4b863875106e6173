/*
 * Handles the search web view's UI messages: loading the bundled error page, showing the progress
 * overlay with its animation, and hiding it after a delay. The page client sets m_bWebViewLoading
 * and posts the show and delayed-hide messages. The hide case re-checks that flag, so a load that
 * starts again within the delay keeps the overlay visible.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garnovex.sishuchuanku.activity.SearchWebView;

public final class WebViewProgressHandler extends Handler {
	public WebViewProgressHandler(SearchWebView searchWebView) {
		this.searchWebView = searchWebView;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any exception from the view updates is logged at debug level and swallowed, so the
		// handler keeps running.
		try {
			switch (msg.what) {
			case SearchWebView.MSG_WEBVIEW_LOAD_ERR_PAGE:
				searchWebView.webView.loadUrl("file:///android_asset/error/error.html");
				break;
			case SearchWebView.MSG_DELAY_HIDE_PROGRESS:
				if (!searchWebView.m_bWebViewLoading) {
					searchWebView.llProgress.setVisibility(View.GONE);
					searchWebView.ivProgress.clearAnimation();
				}
				break;
			case SearchWebView.MSG_SHOW_PROGRESS:
				searchWebView.llProgress.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(searchWebView, R.anim.unlock_label_appear);
				// Minimum width is half of DownloadProgressListener.getScreenWidth, e.g. 360 for a width of 720.
				searchWebView.llProgressBg.setMinimumWidth(DownloadProgressListener.getScreenWidth(searchWebView, false) / 2);
				searchWebView.ivProgress.setAnimation(animation);
				break;
			}
		} catch (Exception e) {
			SearchWebView.log.debug( "Exception " + e);
		}
		// Reached for every message, including codes the switch does not handle.
		super.handleMessage(msg);
	}
	final SearchWebView searchWebView;
}
