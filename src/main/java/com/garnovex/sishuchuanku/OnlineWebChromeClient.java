/*
 * Chrome client that shows JavaScript alert, confirm and prompt in the app's own dialogs through
 * ServiceResultSender instead of the WebView defaults. Each dialog gets listeners that hold the
 * page's JsResult. All other callbacks defer to WebChromeClient.
 */
package com.garnovex.sishuchuanku;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

public final class OnlineWebChromeClient extends WebChromeClient {
	final OnlineActivity activity;

	public OnlineWebChromeClient(OnlineActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public boolean onCreateWindow(WebView view,
			boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	//当WebView的alert()被调用的时候回调
	@Override
	public boolean onJsAlert(WebView view, String url,
			String message, JsResult result) {
		// An alert has a single button, so it gets only the true-flagged listener.
		ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, result, true);
		ServiceResultSender.showMessage(activity, message, confirmDialogListener);
		// Returning true tells the WebView that the app shows the dialog and will finish the
		// JsResult. The page's script stays blocked until that happens.
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url,
			String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url,
			String message, JsResult result) {
		// Both listeners wrap the same result and differ only in the flag. The true one is passed
		// first to showConfirm and the false one second.
		ConfirmDialogListener confirmDialogListenerTrue = new ConfirmDialogListener(this, result, true);
		ConfirmDialogListener confirmDialogListenerFalse = new ConfirmDialogListener(this, result, false);
		ServiceResultSender.showConfirm(activity, message, confirmDialogListenerTrue, confirmDialogListenerFalse);
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url,
			String message, String defaultValue,
			JsPromptResult result) {
		// message is the prompt message and defaultValue the page's default text, following
		// the WebChromeClient signature.
		CacheHelper  cacheHelper = new CacheHelper(this, result);
		// The prompt's input dialog gets a CacheHelper and a false-flagged listener that share one
		// JsPromptResult. The page's default text fills the input field.
		ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, result, false);
		ServiceResultSender.showTextInput(activity, message, defaultValue, cacheHelper, confirmDialogListener);
		return true;
	}
	

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress, icon, title and focus events keep the default WebChromeClient behaviour.
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

	
}
