package com.garnovex.sishuchuanku;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnovex.sishuchuanku.activity.SearchWebView;

public final class WebViewPageClient extends WebViewClient {

	public WebViewPageClient(SearchWebView searchWebView) {
		this.searchWebView = searchWebView;
	}

	// 当加载的页面需要重定向的时候就会回调这个函数告知我们现在正在请求哪一个url，
	// 通过返回true表示我们已经处理好了让WebView不做处理，false-让WebView自己处理
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;

		// Script URLs are consumed without loading; any other URL is loaded in this same view, once.
		if (url.indexOf("javascript:") >= 0) {
			ret = true;
		} else {
			view.loadUrl(url);
			ret = true;
		}

		return ret;
	}

	// 通知应用程序有一个键事件要发生
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	// 加载要开始，页面的favicon和URL可能会更新
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Set before 1004 shows the progress view, so a pending 1003 will not hide it.
		searchWebView.m_bWebViewLoading = true;
		searchWebView.m_handler.sendEmptyMessage(SearchWebView.MSG_SHOW_PROGRESS);
	}

	// Asks the embedder if it want to handle the given
	// http authentication request.
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Logs, then cancels the request so the page does not wait for credentials.
		SearchWebView.log.error("onReceivedHttpAuthRequest: " + host + ", " + realm + ", url: " + view.getUrl());
		handler.cancel();
	}

	// 一个资源要开始加载，提前通知
	public void onLoadResource(WebView view, String url) {
		// Same test as in shouldOverrideUrlLoading; script URLs skip the base callback.
		if (url.indexOf("javascript:") < 0) {
			super.onLoadResource(view, url);
		}
	}

	// 页面加载结束
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Cleared first, so the 1003 message 200 ms later hides progress only if no new page
		// started in between.
		searchWebView.m_bWebViewLoading = false;
		searchWebView.m_handler.sendEmptyMessageDelayed(SearchWebView.MSG_DELAY_HIDE_PROGRESS, 200);
	}

	// 加载出错时记录错误信息
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only logs; no error page is loaded from here.
		SearchWebView.log.error("onReceivedError: errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
	}

	final SearchWebView searchWebView;

}
