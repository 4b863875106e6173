/*
 * Shows one Youmi banner. The SDK is initialized once per process by the first provider built with
 * an activity. showAd creates the view, adds it to the container and registers a YoumiListener;
 * release detaches and hides it and resets the inherited state, so the status returns to None.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public final class YoumiProvider extends AdProvider {
    /**
     * Static, so it stays true across release and across providers; AdRotator creates a new
     * YoumiProvider for each Youmi request, and only the first one calls AdManager.init.
     */
    private static boolean sdkInitialized = false;
    AdView youmiView = null;

    public YoumiProvider(final Activity activity, final ViewGroup adContainer) {
        super(activity, adContainer);
        if (!sdkInitialized && this.activity != null) {
            // Set before init runs, so later providers do not retry init if it throws.
            sdkInitialized = true;
            AdManager.init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 30,
                    false, DownloadProgressListener.getVersionName(this.activity));
        }
    }

    @Override
    public final void showAd() {
        if (null != container && null != activity) {
            // Only the first call creates a view, so repeated showAd calls do not stack banners.
            if (null == youmiView) {
                youmiView = new AdView(activity, Color.BLACK, Color.WHITE, 255);
                if (null == youmiView) {
                    Log.e("AdYoumi", "Failed to create ad view");
                    return;
                }
                adView = youmiView;

                ViewGroup.LayoutParams adViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(youmiView, adViewLayout);
                container.requestLayout();
                youmiView.setAdListener(new YoumiListener(this));
            }
        }
    }

    @Override
    public final void release() {
        if (null != container) {
            container.removeAllViews();
        }
        if (youmiView != null) {
            try {
                youmiView.setEnabled(false);
                youmiView.setVisibility(View.GONE);
            } catch (Throwable ignored) {
            }
        }
        adView = null;
        adReceived = false;
        initialized = false;
        youmiView = null;
    }
}
