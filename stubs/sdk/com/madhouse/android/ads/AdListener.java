package com.madhouse.android.ads;

/**
 * Stand-in for the SmartMad SDK's AdListener: onAdStatus gives the answer to the view's ad
 * request, 200 when an ad came.
 */
public interface AdListener {
    void onAdEvent(AdView view, int event);

    void onAdStatus(int status);
}
