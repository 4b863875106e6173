/*
 * Replaces the page's JavaScript alert, confirm and prompt boxes with the app's own dialogs shown
 * through ServiceResultSender. All other callbacks fall through to the WebChromeClient defaults.
 * Each dialog button gets a JsResultDialogListener fixed to confirm or cancel, and the text
 * entered in a prompt returns through a BookUrlPaths instance acting as the input callback.
 * Returning true from these three handlers tells the WebView the app will settle the result, so
 * the script stays blocked until a button is pressed.
 */
package com.garnovex.sishuchuanku;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnovex.sishuchuanku.activity.SearchWebView;

public final class WebViewChromeClient extends WebChromeClient {

	public WebViewChromeClient(SearchWebView searchWebView) {
		this.searchWebView = searchWebView;
	}

	// 关闭一个Web窗口时调用，如果javascript没有open窗口，是不会调用到的。
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	// js请求openWindow时被webcore调用
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// An alert has a single button, and it confirms.
		ServiceResultSender.showMessage(searchWebView, message, new JsResultDialogListener(this, result, true));
		return true;
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// The first listener confirms and the second cancels the same result object.
		ServiceResultSender.showConfirm(searchWebView, message, new JsResultDialogListener(this, result, true), new JsResultDialogListener(this, result, false));
		return true;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// This callback confirms the prompt with the typed text, while the extra listener cancels
		// it with no value.
		BookUrlPaths callback = new BookUrlPaths(this, result);
		ServiceResultSender.showTextInput(searchWebView, message, defaultValue, callback, new JsResultDialogListener(this, result, false));
		return true;
	}

	/**
	 * 加载进度变化
	 * 
	 * @param view
	 *            the WebView that is initiating the callback.
	 * @param newProgress
	 *            0-100
	 */
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	// 收到页面的icon
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	// 收到页面的title
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);

	}

	// Web window请求获取焦点.
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

	final SearchWebView searchWebView;

}
