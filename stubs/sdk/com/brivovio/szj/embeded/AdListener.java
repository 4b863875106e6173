package com.brivovio.szj.embeded;

/**
 * Stand-in for the AdTouch SDK's AdListener: the answers of an AdView's ad request, set once for
 * all views through AdManager.setAdListener.
 */
public interface AdListener {
    void failedReceiveAd(AdView view);

    void receiveAd(AdView view);
}
