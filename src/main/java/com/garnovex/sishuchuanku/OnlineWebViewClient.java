/*
 * Links the WebView's page events to OnlineActivity: page start and finish set m_bWebViewLoading
 * and post progress messages, and errors either retry the load or post the error-page message.
 * Clicked links are loaded through the activity's composeUrl, and an HTTP auth request trims the
 * stored URL before calling reRegister.
 */
package com.garnovex.sishuchuanku;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class OnlineWebViewClient extends WebViewClient { final OnlineActivity activity;
	/**
	 * Attempt limit for connection errors; m_n6RetryCnt counts the ERROR_CONNECT failures against
	 * it.
	 */
	final int ERR_6_RETRY_CNT;
	int m_n6RetryCnt;

	public OnlineWebViewClient(OnlineActivity activity) {
		this.activity = activity;
		
		ERR_6_RETRY_CNT = 3;
		m_n6RetryCnt = 0;
	}

	@Override
	public final void onLoadResource(WebView webView, String url) {
		// Script URLs ("javascript:") skip the default handling.
		if(url.indexOf("javascript:")<0){
			super.onLoadResource(webView, url);
		}
	}

	

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.m_bWebViewLoading = false;
		// Hiding waits 200 ms, while the show message on page start is sent at once.
		activity.m_handler.sendEmptyMessageDelayed(OnlineActivity.MSG_DELAY_HIDE_PROGRESS, 200);
	}

	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.m_bWebViewLoading = true;
		activity.m_handler.sendEmptyMessage(OnlineActivity.MSG_SHOW_PROGRESS);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		 OnlineActivity.log.debug((new StringBuilder()).append("onReceivedError: errorCode = ").append(errorCode).append(", description = ").append(description).append(", failingUrl = ").append(failingUrl).toString());
	        // ERROR_UNSUPPORTED_AUTH_SCHEME is ignored entirely. Each ERROR_CONNECT raises the
	        // count and reloads the failing URL while the count stays under 3, so the first two
	        // failures retry and the third posts the error page. Any other error resets the count
	        // and posts the error page at once.
	        if(ERROR_UNSUPPORTED_AUTH_SCHEME != errorCode)
	        {
	            if(ERROR_CONNECT == errorCode)
	            {
	                m_n6RetryCnt++;
	                if(m_n6RetryCnt < ERR_6_RETRY_CNT)
	                {
	                    activity.webView.loadUrl(failingUrl);
	                    return;
	                }
	            } else
	            {
	                m_n6RetryCnt = 0;
	            }
	            activity.m_handler.sendMessage(Message.obtain(activity.m_handler, OnlineActivity.MSG_WEBVIEW_LOAD_ERR_PAGE));
	        }
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		OnlineActivity.log.debug("onReceivedHttpAuthRequest: " + host + ", "
				+ realm + ", url: " + view.getUrl());
		// Drops the query from the stored URL, so "a/b?x=1" becomes "a/b"; a "?" at index 0 leaves
		// the URL unchanged.
		int index = activity.strAuthorUrl.indexOf("?");
		if (index > 0)
		{
			activity.strAuthorUrl = activity.strAuthorUrl.substring(0, index);
		}
		activity.reRegister();
	}

	
	
	@Override
	public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Script URLs ("javascript:") are consumed and never loaded. Others are stored, loaded
		// through composeUrl and followed by showAd; true keeps the WebView from loading the raw
		// URL as well.
		boolean isScriptUrl = (url.indexOf("javascript:") >= 0);
		if(isScriptUrl)
		{
			return true;
		}
		activity.strAuthorUrl = url;
		view.loadUrl(activity.composeUrl(url));
		activity.showAd();
		return true;
	}
}
