package com.google.ads;

/**
 * Stand-in for the AdMob SDK's Ad: what an AdListener is told about. AdView is the only one.
 */
public interface Ad {
}
