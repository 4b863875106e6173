package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's AdView: a network that has no ad to serve. Each loadAd is answered
 * later on the main looper with onFailedToReceiveAd(NO_FILL), as a network answer would arrive;
 * stopLoading drops an answer still pending, and destroy also drops the listener. With no ad the
 * view takes no height.
 */
public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = null;

    private final Runnable noFill = new Runnable() {
        public void run() {
            if (adListener != null) {
                adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
            }
        }
    };

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(noFill);
    }

    public void stopLoading() {
        handler.removeCallbacks(noFill);
    }

    public void destroy() {
        handler.removeCallbacks(noFill);
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
