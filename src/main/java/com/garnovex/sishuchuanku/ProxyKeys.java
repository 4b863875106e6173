/*
 * Parameter names that SysExtIfc's set_param action compares against.
 */
package com.garnovex.sishuchuanku;

public final class ProxyKeys {
    public static String proxyPingpongKey = "proxy_pingpongcontent";
    public static String modeOnlineKey = "mode_online";
}
