package net.youmi.android;

/**
 * Stand-in for the Youmi SDK's AdManager. The stand-in network serves no ads, so it keeps none of
 * the keys init is given.
 */
public class AdManager {
    public static void init(String appId, String appSecret, int requestInterval, boolean testMode,
            String appVersion) {
    }
}
