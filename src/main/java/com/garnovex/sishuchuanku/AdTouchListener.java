/*
 * Relays AdTouch SDK callbacks to an AdTouchProvider and logs each one; a received ad sets the
 * owner's adReceived flag so its status becomes Got.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import com.brivovio.szj.embeded.AdListener;
import com.brivovio.szj.embeded.AdView;

final class AdTouchListener implements AdListener {
    private AdTouchProvider owner;

    AdTouchListener(final AdTouchProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void failedReceiveAd(AdView view) {
        Log.d("AdAdTouch", "failedReceiveAd");
    }

    @Override
    public final void receiveAd(AdView view) {
        Log.d("AdAdTouch", "receiveAd");
        if (!owner.adReceived) {
            owner.adReceived = true;
        }
    }
}
