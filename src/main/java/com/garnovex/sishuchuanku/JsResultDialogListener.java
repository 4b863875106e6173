/*
 * Settles a pending JavaScript alert, confirm or prompt from a dialog button. Each button gets its
 * own instance, fixed at construction to either confirm or cancel the result.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultDialogListener implements DialogInterface.OnClickListener {

	/**
	 * confirm chooses the action: true confirms the JavaScript result, false cancels it.
	 */
	public JsResultDialogListener(WebViewChromeClient chromeClient, JsResult result, boolean confirm) {
		this.chromeClient = chromeClient;
		m_result = null;
		m_bConfirm = true;
		m_result = result;
		m_bConfirm = confirm;
	}

	// 对话框按钮点击，确认或取消js结果
	public final void onClick(DialogInterface dialog, int which) {
		// A null result makes the click do nothing; otherwise exactly one of confirm or cancel is
		// called.
		if (m_result != null) {
			if (m_bConfirm)
				m_result.confirm();
			else
				m_result.cancel();
		}
	}

	final WebViewChromeClient chromeClient;
	JsResult m_result;
	boolean m_bConfirm;
}
