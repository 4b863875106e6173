/*
 * Shows one AdTouch banner. showAd initializes the SDK, builds the view, adds it to the container
 * and registers an AdTouchListener through the SDK's static AdManager. release closes and destroys
 * the SDK's ads and clears this provider's state, so its status returns to None.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;

public final class AdTouchProvider extends AdProvider {
    private AdView touchAdView = null;

    public AdTouchProvider(final Activity activity, final ViewGroup adContainer) {
        super(activity, adContainer);
    }

    @Override
    public final void showAd() {
        if (null != container && null != activity) {
            // Only the first call creates a view, so repeated showAd calls do not stack banners.
            if (null == touchAdView) {
                AdManager.initAd(activity, "");
                touchAdView = new AdView(activity, 101);
                if (null == touchAdView) {
                    Log.e("AdAdTouch", "Failed to create ad view");
                    return;
                }
                adView = touchAdView;

                ViewGroup.LayoutParams adViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(touchAdView, adViewLayout);
                container.requestLayout();
                // The listener is registered on the SDK as a whole rather than on this view, after
                // the view is in the container.
                AdManager.setAdListener(new AdTouchListener(this));
            }
        }
    }

    @Override
    public final void release() {
        // These static SDK calls run before the container is cleared and outside any try block, so
        // an exception from them leaves this provider's fields set.
        AdManager.closeAllAdView();
        AdManager.destoryAd();
        if (null != container) {
            container.removeAllViews();
        }
        if (touchAdView != null) {
            try {
                touchAdView.setEnabled(false);
                touchAdView.setVisibility(View.GONE);
            } catch (Throwable ignored) {
            }
        }
        adView = null;
        adReceived = false;
        initialized = false;
        touchAdView = null;
    }
}
