/*
 * Shows one AdMob banner inside the given container and tears it down again. showAd builds the
 * view, attaches AdMobListener and starts a load. The listener later sets adReceived, and release
 * undoes everything so the inherited status returns to None.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public final class AdMobProvider extends AdProvider {
    private AdView admobView = null;
    /**
     * One listener per provider, created with the provider itself, so callbacks update this
     * instance's adReceived.
     */
    private AdListener adListener = new AdMobListener(this);

    public AdMobProvider(final Activity activity, final ViewGroup adContainer) {
        super(activity, adContainer);
    }

    @Override
    public final void showAd() {
        if (null != container && null != activity) {
            // Only the first call builds a view; later calls while admobView is set do nothing, so
            // repeated showAd calls never stack banners.
            if (null == admobView) {
                admobView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
                if (null == admobView) {
                    Log.e("AdAdMob", "Failed to create admob view");
                    return;
                }
                admobView.setAdListener(adListener);
                final AdRequest adRequest = new AdRequest();
                admobView.loadAd(adRequest);
                // Publishing the view through adView is what makes getStatus report Requesting
                // until the listener reports a load.
                adView = admobView;
                container.addView(adView);
                container.requestLayout();
            }
        }
    }

    @Override
    public final void release() {
        if (null != container) {
            container.removeAllViews();
        }
        // Each SDK call is guarded separately, so a failure in stopLoading still lets the view be
        // hidden and destroyed and the fields reset.
        if (admobView != null) {
            try {
                admobView.stopLoading();
            } catch (Throwable ignored) {
            }
            try {
                admobView.setEnabled(false);
                admobView.setVisibility(View.GONE);
            } catch (Throwable ignored) {
            }
            try {
                admobView.destroy();
            } catch (Throwable ignored) {
            }
        }
        // Resetting these makes getStatus return None and lets a later showAd build a fresh view.
        adView = null;
        adReceived = false;
        initialized = false;
        admobView = null;
    }
}
