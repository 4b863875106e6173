/*
 * Logs every AdMob banner callback for one AdMobProvider. Only a successful load changes state: it
 * sets the owner's adReceived flag, which AdProvider.getStatus reads.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class AdMobListener implements AdListener {
    private AdMobProvider owner;

    AdMobListener(final AdMobProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismissScreen(Ad ad) {
        Log.d("AdAdMob", "onDismissScreen");
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // A failed load leaves adReceived false, so the owner keeps reporting Requesting until
        // AdRotator's 30-second wait lets it be replaced.
        Log.d("AdAdMob", "onFailedToReceiveAd");
    }

    @Override
    public final void onLeaveApplication(Ad ad) {
        Log.d("AdAdMob", "onLeaveApplication");
    }

    @Override
    public final void onPresentScreen(Ad ad) {
        Log.d("AdAdMob", "onPresentScreen");
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        Log.d("AdAdMob", "onReceiveAd");
        owner.adReceived = true;
    }
}
