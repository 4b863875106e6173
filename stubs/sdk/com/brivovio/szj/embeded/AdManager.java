package com.brivovio.szj.embeded;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the AdTouch SDK's AdManager: the SDK-wide state. It holds the one listener every
 * AdView answers to and the views still asking; closeAllAdView drops their pending answers, and
 * destoryAd (so spelled by its callers) forgets the listener.
 */
public class AdManager {
    static AdListener adListener = null;
    static final ArrayList<AdView> adViews = new ArrayList<AdView>();

    public static void initAd(Context context, String appKey) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void closeAllAdView() {
        for (AdView view : adViews) {
            view.close();
        }
        adViews.clear();
    }

    public static void destoryAd() {
        adListener = null;
    }
}
