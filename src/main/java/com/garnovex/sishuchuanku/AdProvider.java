/*
 * Base for each ad network wrapper: holds the host activity, the banner container and the state
 * that subclasses and their SDK listeners update, and turns that state into an AdStatus.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdProvider {
    Activity activity = null;
    protected ViewGroup container = null;
    protected View adView = null;
    protected boolean adReceived = false;
    protected boolean initialized = false;

    public AdProvider(final Activity activity, final ViewGroup adContainer) {
        this.activity = activity;
        container = adContainer;
    }

    /**
     * Returns only None, Requesting or Got: no view means None, and a view counts as Got once
     * adReceived is set.
     */
    public final AdStatus getStatus() {
        if (adView != null) {
            if (adReceived) {
                return AdStatus.Got;
            } else {
                return AdStatus.Requesting;
            }
        }
        return AdStatus.None;
    }

    public abstract void showAd();

    public abstract void release();
}
