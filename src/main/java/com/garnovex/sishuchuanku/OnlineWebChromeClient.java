package com.garnovex.sishuchuanku;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

/**
 * Overrides that only call super keep WebChromeClient's defaults; only alert, confirm and prompt
 * are replaced with the app's own dialogs.
 */
public final class OnlineWebChromeClient extends WebChromeClient {
	final OnlineActivity activity;

	public OnlineWebChromeClient(OnlineActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onCloseWindow(WebView paramWebView) {
		super.onCloseWindow(paramWebView);
	}

	@Override
	public boolean onCreateWindow(WebView paramWebView,
			boolean paramBoolean1, boolean paramBoolean2, Message paramMessage) {
		return super.onCreateWindow(paramWebView, paramBoolean1, paramBoolean2, paramMessage);
	}

	//当WebView的alert()被调用的时候回调
	@Override
	public boolean onJsAlert(WebView paramWebView, String paramString1,
			String paramString2, JsResult paramJsResult) {
		// Returning true means the app owns the dialog, so the JsResult must be settled by a
		// listener or the page's script stays waiting.
		ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, paramJsResult, true);
		ServiceResultSender.showMessage(activity, paramString2, confirmDialogListener);
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(WebView paramWebView, String paramString1,
			String paramString2, JsResult paramJsResult) {
		return super.onJsBeforeUnload(paramWebView, paramString1, paramString2, paramJsResult);
	}

	@Override
	public boolean onJsConfirm(WebView paramWebView, String paramString1,
			String paramString2, JsResult paramJsResult) {
		// Both listeners wrap the same JsResult and differ only in the flag, which is passed true
		// first and false second.
		ConfirmDialogListener confirmDialogListenerTrue = new ConfirmDialogListener(this, paramJsResult, true);
		ConfirmDialogListener confirmDialogListenerFalse = new ConfirmDialogListener(this, paramJsResult, false);
		ServiceResultSender.showConfirm(activity, paramString2, confirmDialogListenerTrue, confirmDialogListenerFalse);
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView paramWebView, String paramString1,
			String paramString2, String paramString3,
			JsPromptResult paramJsPromptResult) {
		// paramString2 is the prompt message and paramString3 the page's default text, following
		// the WebChromeClient signature.
		CacheHelper  cacheHelper = new CacheHelper(this, paramJsPromptResult);
		ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, paramJsPromptResult, false);
		ServiceResultSender.showTextInput(activity, paramString2, paramString3, cacheHelper, confirmDialogListener);
		return true;
	}
	

	@Override
	public void onProgressChanged(WebView paramWebView, int paramInt) {
		super.onProgressChanged(paramWebView, paramInt);
	}

	@Override
	public void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap) {
		super.onReceivedIcon(paramWebView, paramBitmap);
	}

	@Override
	public void onReceivedTitle(WebView paramWebView, String paramString) {
		super.onReceivedTitle(paramWebView, paramString);
	}

	@Override
	public void onRequestFocus(WebView paramWebView) {
		super.onRequestFocus(paramWebView);
	}

	
}
