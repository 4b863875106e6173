package com.madhouse.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SmartMad SDK's AdView: a network that has no ad to serve. Once the view is
 * attached it asks for an ad, and the answer, onAdStatus(NO_AD), comes later on the main looper
 * to the listener set by then; detaching drops an answer still pending. With no ad the view takes
 * no height.
 */
public class AdView extends View {
    /** The status for "no ad to serve" (200 would be an ad received). */
    private static final int NO_AD = 204;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = null;

    private final Runnable noAd = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.onAdStatus(NO_AD);
            }
        }
    };

    public AdView(Context context, AttributeSet attrs, int defStyle, String adSpaceId,
            int refreshInterval, boolean testMode) {
        super(context, attrs, defStyle);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(noAd);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(noAd);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
