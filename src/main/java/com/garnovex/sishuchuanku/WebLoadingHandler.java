/*
 * Main-thread handler for the online activity's loading overlay and load errors. One message shows
 * the overlay and starts its animation, and a delayed message hides it. A third reports a network
 * failure for the page currently in the WebView. Any exception is caught and logged, and
 * super.handleMessage then always runs.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class WebLoadingHandler extends Handler {
	final OnlineActivity activity;

	public WebLoadingHandler(OnlineActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			default:
				break;
			case OnlineActivity.MSG_SHOW_PROGRESS:
				activity.llProgress.setVisibility(View.VISIBLE);
				Animation rotateAnimation = AnimationUtils.loadAnimation(
						activity.mContext, R.anim.progress_run);
				// The minimum width is half the screen width, so a 1080-pixel screen gives 540.
				activity.llProgressBg.setMinimumWidth(DownloadProgressListener
						.getScreenWidth(activity.mContext, false) / 2);
				activity.ivProgress.setAnimation(rotateAnimation);
				break;
			case OnlineActivity.MSG_DELAY_HIDE_PROGRESS:
				// The flag is read when the message arrives, not when it was sent, so a load that
				// started in between keeps the overlay on screen.
				if (!activity.m_bWebViewLoading) {
					activity.llProgress.setVisibility(View.GONE);
					// clearAnimation stops the animation attached in the show case.
					activity.ivProgress.clearAnimation();
				}
				break;
			case OnlineActivity.MSG_WEBVIEW_LOAD_ERR_PAGE:
				String url = activity.webView.getUrl();
				// Uses whatever URL the WebView reports at handling time.
				activity.m_SH.sendNetworkFailedNotice(url);
				break;
			}
		} catch (Exception e) {
			OnlineActivity.log.debug("Exception " + e);
		}
		super.handleMessage(msg);
	}
}
