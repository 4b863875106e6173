package com.brivovio.szj.embeded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the AdTouch SDK's AdView: a network that has no ad to serve. Once the view is
 * attached it asks for an ad, and the answer, failedReceiveAd, comes later on the main looper to
 * the listener AdManager holds by then; detaching or AdManager.closeAllAdView drops an answer
 * still pending. With no ad the view takes no height.
 */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable noAd = new Runnable() {
        public void run() {
            AdManager.adViews.remove(AdView.this);
            if (AdManager.adListener != null) {
                AdManager.adListener.failedReceiveAd(AdView.this);
            }
        }
    };

    public AdView(Context context, int adType) {
        super(context);
    }

    void close() {
        handler.removeCallbacks(noAd);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdManager.adViews.add(this);
        handler.post(noAd);
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        AdManager.adViews.remove(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
