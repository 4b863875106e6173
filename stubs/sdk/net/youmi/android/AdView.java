package net.youmi.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Youmi SDK's AdView: a network that has no ad to serve. Once the view is
 * attached it asks for an ad, and the answer, onConnectFailed, comes later on the main looper to
 * the listener set by then; detaching drops an answer still pending. With no ad the view takes no
 * height.
 */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = null;

    private final Runnable noAd = new Runnable() {
        public void run() {
            if (adListener != null) {
                adListener.onConnectFailed();
            }
        }
    };

    public AdView(Activity activity, int backgroundColor, int textColor, int alpha) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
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
