package com.google.ads;

/**
 * Stand-in for the AdMob SDK's AdSize: the banner size an AdView is built with.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
