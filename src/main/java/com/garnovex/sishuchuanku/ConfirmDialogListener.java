/*
 * Dialog button listener that answers a JavaScript alert or confirm dialog, confirming or
 * cancelling the stored JsResult according to the flag it was created with, and doing nothing if
 * the result is null.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Confirm Dialog Listener
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public ConfirmDialogListener(OnlineWebChromeClient aClient, JsResult aResult, boolean bConfirm) {
		this.chromeClient = aClient;
		this.m_result = null;
		this.m_bConfirm = true;

		this.m_result = aResult;
		this.m_bConfirm = bConfirm;
	}

	final OnlineWebChromeClient chromeClient;
	JsResult m_result;
	boolean m_bConfirm;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (null != this.m_result) {
			if (m_bConfirm) {
				this.m_result.confirm();
			} else {
				this.m_result.cancel();
			}
		}
	}
}
