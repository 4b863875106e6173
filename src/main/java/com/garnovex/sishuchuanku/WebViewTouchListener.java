/*
 * Passes each touch on the web view to m_localIfcEnv when it is set. It returns false so the view
 * still handles the event itself.
 */
package com.garnovex.sishuchuanku;

import android.view.MotionEvent;
import android.view.View;

import com.garnovex.sishuchuanku.activity.SearchWebView;

public final class WebViewTouchListener implements View.OnTouchListener {
	public WebViewTouchListener(SearchWebView searchWebView) {
		this.searchWebView = searchWebView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (searchWebView.m_localIfcEnv != null) {
			searchWebView.m_localIfcEnv.handleTouch(event);
		}
		return false;
	}
	final SearchWebView searchWebView;
}
