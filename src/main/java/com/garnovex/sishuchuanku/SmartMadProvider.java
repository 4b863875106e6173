/*
 * Shows one SmartMad banner. showAd sets the application id, builds the view, adds it to the
 * container at full width and content height, and registers a SmartMadListener. release detaches
 * and hides the view and resets the inherited state, so the status returns to None.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.madhouse.android.ads.AdManager;
import com.madhouse.android.ads.AdView;

public final class SmartMadProvider extends AdProvider {
    /**
     * Package-private so SmartMadListener can ignore callbacks that arrive after release has
     * cleared it.
     */
    AdView smartMadView = null;

    public SmartMadProvider(final Activity activity, final ViewGroup adContainer) {
        super(activity, adContainer);
    }

    @Override
    public final void showAd() {
        if (null != container && null != activity) {
            // Only the first call creates a view, so repeated showAd calls do not stack banners.
            if (null == smartMadView) {
                AdManager.setApplicationId(activity, "YOUR_SMARTMAD_APP_ID");
                smartMadView = new AdView(activity, null, 0, "YOUR_SMARTMAD_AD_SPACE_ID", 30, false);
                if (null == smartMadView) {
                    Log.e("AdSmartMad", "Failed to create admob view");
                    return;
                }
                adView = smartMadView;

                ViewGroup.LayoutParams adViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(smartMadView, adViewLayout);
                container.requestLayout();
                smartMadView.setListener(new SmartMadListener(this));
            }
        }
    }

    @Override
    public final void release() {
        if (null != container) {
            container.removeAllViews();
        }
        if (smartMadView != null) {
            try {
                smartMadView.setEnabled(false);
                smartMadView.setVisibility(View.GONE);
            } catch (Throwable ignored) {
            }
        }
        adView = null;
        adReceived = false;
        initialized = false;
        smartMadView = null;
    }
}
