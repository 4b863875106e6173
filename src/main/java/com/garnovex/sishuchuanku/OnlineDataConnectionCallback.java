/*
 * Callback for the start and end of opening or closing a data connection and for proxy changes.
 * Each override only calls the superclass, so the behaviour is exactly that of
 * OpenDataConnectionIfc.Callback. The stored activity is not used.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public final class OnlineDataConnectionCallback extends OpenDataConnectionIfc.Callback {
	final OnlineActivity activity;

	public OnlineDataConnectionCallback(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void closeDataConnectionBegin() {
		super.closeDataConnectionBegin();
	}

	@Override
	public void closeDataConnectionEnd(int errorCode, String reason) {
		super.closeDataConnectionEnd(errorCode, reason);
	}

	@Override
	public void openDataConnectionBegin() {
		super.openDataConnectionBegin();
	}

	@Override
	public void openDataConnectionEnd(int errorCode, String reason) {
		super.openDataConnectionEnd(errorCode, reason);
	}

	@Override
	public void proxyChanged(boolean enabled, String host,
			int port) {
		super.proxyChanged(enabled, host, port);
	}

}
