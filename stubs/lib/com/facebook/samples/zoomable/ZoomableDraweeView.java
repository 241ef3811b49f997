/*
 * Stand-in for Fresco's sample ZoomableDraweeView, which no registry serves: a DraweeView that
 * zooms its image on pinch (1x to 4x, around the fingers) and otherwise behaves as a DraweeView.
 */
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector detector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // This stub only scales: moving fingers never translates the matrix, so a zoomed image
        // cannot be panned, whereas Fresco's sample delegates to a zoomable controller that also
        // pans.
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                zoom.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                if (scale == 1f) {
                    zoom.reset();
                }
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
