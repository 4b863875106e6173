/*
 * Abstract LinearLayout that paints a page-turn effect over its children. setPageTurnAnimation
 * supplies the animation and creates a mirror bitmap sized to the view, and startPageTurn then
 * starts the animation. On each draw the children are clipped to the animation's back path and
 * drawn, the clip is restored, and the mirror bitmap is painted flipped horizontally inside the
 * curl path using the animation's current matrix. draw keeps invalidating while the animation
 * reports progress, plus one last frame, and then clears the started flag. The class also offers
 * matrix value helpers and copyFrom, which copies texts from a layout with the same child
 * structure.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovex.sishuchuanku.utils.PageTurnAnimation;

public abstract class LayoutTouchBase extends LinearLayout {

    public LayoutTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutTouchBase(Context context) {
        super(context);
        init();
    }

    /**
     * Allows one extra frame after the animation reports it has ended. startPageTurn sets it and
     * setBackAreaClipPath clears it.
     */
    private boolean mNeedDraw = true;

    /**
     * This restore balances the save at the top of setBackAreaClipPath, which saves even when it
     * returns false, so the two are always called as a pair in draw.
     */
    private void clearBackAreaClipPath(Canvas canvas) {
        canvas.restore();
    }

    private void init() {
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    protected int mLastXTouchPos;
    protected int mLastYTouchPos;

    /**
     * Maps the point (x, 0) through the matrix and returns only the resulting x coordinate,
     * truncated toward zero. For a matrix that scales by 2 and translates by 10, x=5 gives 20.
     */
    static int mapXPoint(Matrix m, int x) {
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = 0;
        m.mapPoints(pts);
        return (int) pts[0];

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mOnLayoutRunnable != null) {
            Runnable runnable = mOnLayoutRunnable;
            mOnLayoutRunnable = null;
            runnable.run();
        }

        if (mBitmapDisplayed != null) {
        }
    }

    protected Bitmap mBitmapDisplayed;

    protected Paint mPaint = new Paint();

    protected static final String TAG = "LayoutTouchBase";

    private boolean mPageTurnAnimStarted = false;

    private int mBackAreaColor = 0xffffffff;

    private PageTurnAnimation mPageTurnAnimation;

    protected Handler mHandler = new Handler();

    private Bitmap mMirrorBitmap;

    public void setMirrorBitmap(Bitmap bitmap) {
        mMirrorBitmap = bitmap;
    }

    protected boolean doesScrolling() {
        return true;
    }

    /**
     * Returns false and does nothing when no animation has been set. Otherwise it starts the
     * animation and requests a redraw, and draw picks the turn up through mPageTurnAnimStarted.
     */
    public boolean startPageTurn() {
        if (mPageTurnAnimation == null) {
            return false;
        }

        mPageTurnAnimation.start();
        invalidate();
        mPageTurnAnimStarted = true;
        mNeedDraw = true;
        return true;
    }

    /**
     * Call this after layout. The mirror bitmap takes the current width and height, and
     * Bitmap.createBitmap throws if either is zero. Any earlier mirror bitmap is recycled first.
     */
    public void setPageTurnAnimation(PageTurnAnimation animation) {
        mPageTurnAnimation = animation;

        if (mMirrorBitmap != null && !mMirrorBitmap.isRecycled()) {
            mMirrorBitmap.recycle();
            mMirrorBitmap = null;
        }

        mMirrorBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        // RGB_565 has no alpha channel, so only the color part of mBackAreaColor shows; the
        // default 0xffffffff fills the bitmap white.
        mMirrorBitmap.eraseColor(mBackAreaColor);
    }

    public PageTurnAnimation getPageTurnAnimation() {
        return mPageTurnAnimation;
    }

    public int getBackAreaColor() {
        return mBackAreaColor;
    }

    /**
     * A new color reaches the mirror bitmap only on the next setPageTurnAnimation call, because
     * the fill happens there.
     */
    public void setBackAreaColor(int color) {
        mBackAreaColor = color;
    }

    /**
     * Always saves the canvas, even on the early return, so the later restore stays balanced. It
     * returns true and clips to the back path while the animation produces a transformation. It
     * does the same once more after the animation ends if mNeedDraw is still set, and otherwise
     * returns false.
     */
    private boolean setBackAreaClipPath(Canvas canvas) {
        canvas.save();

        if (!mPageTurnAnimStarted) {
            return false;
        }

        Matrix matrix = canvas.getMatrix();
        // The transformation's matrix starts from the canvas matrix before the animation updates
        // it for the current time.
        mCurrentTransformation.getMatrix().set(matrix);

        long time = SystemClock.uptimeMillis();

        if (mPageTurnAnimation.getTransformation(time, mCurrentTransformation)) {
            canvas.clipPath(mPageTurnAnimation.getBackPath());
            return true;
        } else {
            if (mNeedDraw) {
                canvas.clipPath(mPageTurnAnimation.getBackPath());
                mNeedDraw = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Draws nothing when needDraw is false. Otherwise it clips to the curl path and replaces the
     * canvas matrix with the animation's. Translating by the bitmap width and then scaling x by -1
     * maps x to width - x, so for a 480-px bitmap x=0 lands at 480 and x=480 lands at 0. The
     * bitmap is then stretched to the view's size.
     */
    private void drawFrontArea(Canvas canvas, boolean needDraw) {
        if (needDraw) {
            canvas.save();
            canvas.clipPath(mPageTurnAnimation.getCurlPath());
            canvas.setMatrix(mCurrentTransformation.getMatrix());

            Bitmap bitmap = mMirrorBitmap;

            canvas.translate(bitmap.getWidth(), 0);
            canvas.scale(-1, 1);

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, src, dst, null);
            canvas.restore();
        }
    }

    public void getMidLinePoints(PointF[] points) {
        mPageTurnAnimation.fillPoints(points);
    }

    @Override
    public void draw(Canvas canvas) {
        // The order matters. The back clip must be in place before the children draw, and it is
        // restored before the front area is painted so the curl is not limited to the back path.
        boolean needDraw = setBackAreaClipPath(canvas);

        try {
            super.draw(canvas);
        } catch (Exception e) {
            Log.v(TAG, "Exception happen here..." + e);
        }

        clearBackAreaClipPath(canvas);

        drawFrontArea(canvas, needDraw);

        if (needDraw) {
            invalidate();
        } else {
            // Once no frame is needed the turn counts as finished, and later draws skip the clip
            // until startPageTurn is called again.
            mPageTurnAnimStarted = false;
        }
    }

    private Transformation mCurrentTransformation = new Transformation();

    private Runnable mOnLayoutRunnable = null;

    static boolean sNewZoomControl = false;

    private float[] mMatrixValues = new float[9];

    // returns the scalar from the matrix
    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Copies all nine matrix values into the shared mMatrixValues buffer and returns one of them.
     * MSCALE_X gives the horizontal scale, for example 2.0 for a matrix scaled by 2.
     */
    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * Loops over copySource's child count but reads this layout's children at the same indexes, so
     * both need the same structure. An index with no child here gives null, which fails every
     * instanceof test and is skipped. A source child of another type at a matching index throws
     * ClassCastException. Only direct TextViews and TextViews one level inside a LinearLayout or
     * RelativeLayout receive text.
     */
    public void copyFrom(LayoutTouchBase copySource) {
        int childCount = copySource.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).setText(((TextView) copySource.getChildAt(i)).getText());
            } else if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;

                LinearLayout source = (LinearLayout) copySource.getChildAt(i);
                int count = linearLayout.getChildCount();

                for (int j = 0; j < count; j++) {
                    child = linearLayout.getChildAt(j);

                    if (child instanceof TextView) {
                        ((TextView) child).setText(((TextView) source.getChildAt(j)).getText());
                    }
                }
            } else if (child instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) child;

                RelativeLayout source = (RelativeLayout) copySource.getChildAt(i);
                int count = relativeLayout.getChildCount();

                for (int j = 0; j < count; j++) {
                    child = relativeLayout.getChildAt(j);

                    if (child instanceof TextView) {
                        ((TextView) child).setText(((TextView) source.getChildAt(j)).getText());
                    }
                }
            }
        }
    }
}
