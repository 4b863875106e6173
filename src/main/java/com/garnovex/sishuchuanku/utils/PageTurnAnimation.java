/*
 * Computes a page-curl effect frame by frame: a fold line sweeps across a width × height page from
 * the bottom-right corner toward the left edge, or back again when reversed. Each
 * applyTransformation call derives the fold line from the interpolated angle and mirrors the two
 * right-hand corners across it. From those it rebuilds curlPath (the folded-over flap), backPath
 * (the page with the flap cut out) and the fold's two end points. The same call rotates the drawn
 * content about the mirrored bottom-right corner, and the getters return whatever the latest frame
 * left, with both paths null before any frame.
 */
package com.garnovex.sishuchuanku.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PageTurnAnimation extends Animation {
    
    private boolean   reversed;
    private int       width;
    private int       height;
    
    /**
     * Fold angles in radians; past thresholdAngle the fold line meets the top edge instead of the
     * right edge.
     */
    private double    startAngle;
    private double    endAngle;
    private double    thresholdAngle;
    private Path      curlPath;
    private Path      backPath;
    private PointF    startPoint = new PointF();
    private PointF    endPoint   = new PointF();
    
    public PageTurnAnimation() {
        reversed = false;
    }
    
    public PageTurnAnimation(int width, int height, boolean reversed) {
        this.width = width;
        this.height = height;
        this.reversed = reversed;
        
        if (!this.reversed) {
            // At tan = h/w the fold line passes through the corner (w, h), so the first frame
            // folds nothing; at tan = 16h/w the fold ends at x = w/16 on the bottom edge and x =
            // w/8 on the top edge.
            startAngle = Math.atan( (double)this.height / this.width );
            endAngle  = Math.atan( (double)this.height * 16 / this.width );
            // tan = 2h/w puts the fold's right-edge end exactly on the top-right corner.
            thresholdAngle = Math.atan( (double) this.height * 2 / this.width );
        } else {
            endAngle  = Math.atan( (double)this.height / this.width );
            startAngle = Math.atan( (double)this.height * 16 / this.width );            
            thresholdAngle = Math.atan( (double) this.height * 2 / this.width );
        }
    }

    public PageTurnAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    // Control point for a quadratic curve between two points, offset from the midpoint by 1/8 of their distance.
    private static PointF controlPoint(double x0, double y0, double x1, double y1) {
        double k = (y1-y0)/(x1-x0);
        double d = Math.sqrt((y1-y0)*(y1-y0)+(x1-x0)*(x1-x0));
        double fact = 1.0/8.0 * d;
        
        double cx = (x0+x1)/2.0;
        double cy = (y0+y1)/2.0;
        
        double _cy, _cx;
        // The offset runs along (−k, 1), perpendicular to the segment, and the sign of k picks the
        // side. Example: (0, 0) to (8, −8) gives k = −1, fact = √2, midpoint (4, −4) and result
        // (5, −3).
        if (k < 0) {
            _cy = cy + fact / Math.sqrt(1+k*k);
            _cx = cx + cy*k - k*_cy;
        } else {
            _cy = cy - fact / Math.sqrt(1+k*k);
            _cx = cx + cy*k - k*_cy;
        }
        return new PointF((float)_cx, (float)_cy);
    }
    
    /**
     * Mirrors (px, py) across y = k·x + b into dst, truncating toward zero to whole pixels; the
     * result is always true. Example: k = 1, b = 0 maps (1, 0) to (0, 1).
     */
    private static boolean reflectAcrossLine(double px, double py, double k, double b, android.graphics.Point dst) {
        double z1 = px/k + py;
        double z2 = px*k + b*2 - py;
        double kk = k*k;

        dst.x = (int)((k*(z1-z2))/(1+kk));
        dst.y = (int)((z2+z1*kk)/(kk+1));
        
        return true;
    }
    
    public final Path getCurlPath() {
        return curlPath;
    }
    
    public final void fillPoints(PointF[] dstPoints) {
        // Hands out the live objects, not copies, so the array follows later frames; it needs at
        // least two slots.
        dstPoints[0] = startPoint;
        dstPoints[1] = endPoint;
    }
    
    @Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

        double al = startAngle + (endAngle - startAngle)*interpolatedTime;
       
        Matrix matrix = t.getMatrix();
        // Fold line y = k1·x + 2h meets the bottom edge at x = h/tan(al), the top edge at x =
        // 2h/tan(al) and the right edge at y = 2h − w·tan(al).
        double k1 = -Math.tan(al);
        double b1 = (double) height*2;
        
        // p1 and p2 are where the bottom-right and top-right corners land once mirrored onto the
        // flap.
        android.graphics.Point p1 = new android.graphics.Point();
        reflectAcrossLine(width, height, k1, b1, p1);
        android.graphics.Point p2 = new android.graphics.Point();
        reflectAcrossLine(width, 0, k1, b1, p2);
                
        Path backPath = null;
        // Up to the threshold the outline bends in from the bottom fold point to p1 and back out
        // to the right-edge fold point.
        if (al <= thresholdAngle) {
            backPath = new Path();
            
            PointF pc = new PointF(0, 0);
            PointF pd = new PointF(0, height);
            PointF pe = new PointF((float)((height-b1)/k1), height);         
            PointF pf_0 = controlPoint((height-b1)/k1, height, p1.x, p1.y);
            PointF pf_1 = new PointF(p1.x, p1.y);
            PointF pf_2 = new PointF(width,  (float)(k1*width + b1));
            PointF pf_3 = controlPoint(p1.x, p1.y, width, k1*width + b1);
            PointF pg = new PointF(width, 0);
            backPath.moveTo(pc.x, pc.y);
            backPath.lineTo(pd.x, pd.y);
            backPath.lineTo(pe.x, pe.y);
            backPath.quadTo(pf_0.x, pf_0.y, pf_1.x, pf_1.y);
            backPath.quadTo(pf_3.x, pf_3.y, pf_2.x, pf_2.y);
            backPath.lineTo(pg.x, pg.y);
            backPath.lineTo(pc.x, pc.y);
            
        } else if (p1.x > 0) {
            backPath = new Path();
            
            PointF pc = new PointF(0, 0);
            PointF pd = new PointF(0, height);
            PointF pe = new PointF((float)((height-b1)/k1), height);            
            PointF pf = new PointF(p1.x, p1.y);

            double k2 = (double)(p2.y - p1.y) / (p2.x - p1.x);
            double b2 = p1.y - p1.x*k2;
            PointF pg = new PointF((float)(-b2/k2), 0);
            PointF pf_c0 = controlPoint((height-b1)/k1, height, p1.x, p1.y);
            PointF pf_c1 = controlPoint(p1.x, p1.y, -b2/k2, 0);
            
            backPath.moveTo(pc.x, pc.y);
            backPath.lineTo(pd.x, pd.y);
            backPath.lineTo(pe.x, pe.y);
            backPath.quadTo(pf_c0.x, pf_c0.y, pf.x, pf.y);
            backPath.quadTo(pf_c1.x, pf_c1.y, pg.x, pg.y);
            backPath.lineTo(pc.x, pc.y);
            
        } else {
            PointF pc = new PointF(0, 0);
            PointF pd = new PointF(0, height);
            PointF pe_0 = new PointF((float)((height-b1)/k1), height);
            PointF pf = new PointF((float)(-b1/k1), 0);
            
            backPath = new Path();
            backPath.moveTo(pc.x, pc.y);
            backPath.lineTo(pd.x, pd.y);
            backPath.lineTo(pe_0.x, pe_0.y);
            backPath.lineTo(pf.x, pf.y);
            backPath.lineTo(pc.x, pc.y);
        }
        
        this.backPath = backPath;
        
        Path curlPath = null;
        if (al <= thresholdAngle) {
            PointF pa = new  PointF((float)((height-b1)/k1), height);
            PointF pb_0 = new PointF(p1.x, p1.y);
            PointF pb_2 = new PointF(width,  (float)(k1*width + b1));
            
            PointF pb_1 = controlPoint((height-b1)/k1, height, p1.x, p1.y);
            PointF pb_3 = controlPoint(p1.x, p1.y, width, k1*width + b1);
            
            curlPath = new Path();
            curlPath.moveTo(pa.x, pa.y);
            curlPath.quadTo(pb_1.x, pb_1.y, pb_0.x, pb_0.y);
            curlPath.quadTo(pb_3.x, pb_3.y, pb_2.x, pb_2.y);
            curlPath.lineTo(pa.x, pa.y);
            
            // Fold ends: bottom and right edges here, bottom and top edges in the other branch.
            startPoint.x = (float)((height-b1)/k1);
            startPoint.y = height;
            
            endPoint.x = width;
            endPoint.y = (float)(k1*width + b1);
            
        } else {
            PointF pa = new  PointF((float)((height-b1)/k1), height);
            PointF pb_0 = new PointF(p1.x, p1.y);        
            PointF pb_1 = controlPoint((height-b1)/k1, height, p1.x, p1.y);
            
            double k2 = (double)(p2.y - p1.y) / (p2.x - p1.x);
            double b2 = p1.y - p1.x*k2;
            PointF pb_2 = new PointF((float)(-b2/k2), 0);
            
            PointF pb_3 = controlPoint(p1.x, p1.y, -b2/k2, 0);
                                    
            PointF pc = new PointF((float)(-b1/k1), 0);
        
            curlPath = new Path();
            curlPath.moveTo(pa.x, pa.y);
            curlPath.quadTo(pb_1.x, pb_1.y, pb_0.x, pb_0.y);
            curlPath.quadTo(pb_3.x, pb_3.y, pb_2.x, pb_2.y);
            curlPath.lineTo(pc.x, pc.y);
            curlPath.lineTo(pa.x, pa.y);
            
            startPoint.x = (float)((height-b1)/k1);
            startPoint.y = height;
            
            endPoint.x = (float)(-b1/k1);
            endPoint.y = 0;
        }
        
        this.curlPath = curlPath;
                
        // fd is 180° minus 2·al in degrees. Pre-concatenation applies the last call first, so a
        // drawn point is shifted by −h, rotated, then moved to p1, putting the content's corner
        // (0, h) on p1; al = π/4 gives fd ≈ 90°.
        float fd = 180.0F - (float) (360 * al / 3.1415926);
        matrix.preTranslate(p1.x, p1.y);
        matrix.preRotate(fd);
        matrix.preTranslate(0, -height);
	}
    
    /**
     * Null until a frame has been applied; each frame replaces it with a new Path.
     */
    public final Path getBackPath() {
        return this.backPath;
    }
    
}
