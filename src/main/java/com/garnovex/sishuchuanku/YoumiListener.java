/*
 * Logs Youmi SDK callbacks and sets the owning provider's adReceived flag on a received ad. It
 * does so only while the provider still has its view and container, so callbacks after release
 * change nothing.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import net.youmi.android.AdListener;

final class YoumiListener implements AdListener {
    private YoumiProvider owner;

    YoumiListener(final YoumiProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onConnectFailed() {
        Log.d("AdYoumi", "onConnectFailed");
    }

    @Override
    public final void onReceiveAd() {
        Log.d("AdYoumi", "onReceiveAd");
        if (owner.youmiView != null && owner.container != null) {
            owner.adReceived = true;
        }
    }
}
