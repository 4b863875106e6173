/*
 * Receives data-connection open and close events and proxy changes for the search web view,
 * forwarding each straight to the base OpenDataConnectionIfc.Callback without adding behavior. The
 * SearchWebView passed in is kept in a field.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.SearchWebView;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public final class DataConnectionCallback extends OpenDataConnectionIfc.Callback {

	public DataConnectionCallback(SearchWebView activity) {
		searchWebView = activity;
	}

	public void closeDataConnectionBegin() {
		super.closeDataConnectionBegin();
	}

	public void closeDataConnectionEnd(int errorCode, String reasonText) {
		super.closeDataConnectionEnd(errorCode, reasonText);
	}

	public void openDataConnectionBegin() {
		super.openDataConnectionBegin();
	}

	public void openDataConnectionEnd(int errorCode, String reasonText) {
		super.openDataConnectionEnd(errorCode, reasonText);
	}

	public void proxyChanged(boolean status, String proxy, int port) {
		super.proxyChanged(status, proxy, port);
	}

	final SearchWebView searchWebView;

}
