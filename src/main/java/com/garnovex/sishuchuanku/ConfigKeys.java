/*
 * Public, non-final string keys for network connection state, online mode, server host, current
 * flow and saved state.
 */
package com.garnovex.sishuchuanku;

public final class ConfigKeys {
	public static String NETWORK_CONNECTED = "network.connected";
	public static String MODE_ONLINE = "mode.online";
	public static String SERVER_HOST = "server.host";
	public static String NETWORK_CURRENT_FLOW= "newtork.currentflow";
	public static String SYS_SAVED_STATE="sys.savedstate";
}
