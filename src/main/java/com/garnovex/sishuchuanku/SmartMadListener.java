/*
 * Logs SmartMad SDK events, and marks the owning provider's ad as received when the SDK reports
 * status 200, so its status becomes Got.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

final class SmartMadListener implements AdListener {
    private SmartMadProvider owner;

    SmartMadListener(final SmartMadProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdEvent(AdView view, int code) {
        Log.d("AdSmartMad", "onAdEvent:" + code);
    }

    @Override
    public final void onAdStatus(int status) {
        Log.d("AdSmartMad", "onAdStatus:" + status);
        // The check on smartMadView and container skips the flag once the provider has been
        // released.
        if (200 == status && owner.smartMadView != null && owner.container != null) {
            owner.adReceived = true;
        }
    }
}
