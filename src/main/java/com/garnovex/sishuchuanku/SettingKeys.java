/*
 * Public, non-final key strings; two of them have the same values as keys in ConfigKeys.
 */
package com.garnovex.sishuchuanku;

public final class SettingKeys {
	public static String PROXY_PINGPONG_CONTENT = "proxy.pingpongcontent";
	public static String MODE_ONLINE = "mode.online";
	public static String SYS_SAVED_STATE = "sys.savedstate";
}
