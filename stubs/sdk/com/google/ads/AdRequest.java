package com.google.ads;

/**
 * Stand-in for the AdMob SDK's AdRequest: one request handed to AdView.loadAd.
 */
public class AdRequest {
    /** Why a request got no ad. NO_FILL: the network had no ad to serve. */
    public enum ErrorCode {
        NO_FILL
    }

    public AdRequest() {
    }
}
