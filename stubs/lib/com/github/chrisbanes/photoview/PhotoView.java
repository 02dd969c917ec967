// Stand-in for Chris Banes' PhotoView (not served by any registry here): an AppCompatImageView
// that zooms with a two-finger pinch, the scale kept between 1 and the maximum scale. While
// zoomed it draws through the image matrix (ScaleType.MATRIX), starting from the matrix the
// original scale type gave; back at scale 1 the original scale type is restored. No panning,
// double-tap or fling.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector detector;
    private ScaleType unzoomedScaleType;
    private float scale = 1f;
    private float maxScale = 3f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        detector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        return true;
                    }
                });
    }

    /** Sets the largest zoom (at least 1); a current zoom above it is brought down to it. */
    public void setMaximumScale(float maximumScale) {
        maxScale = Math.max(1f, maximumScale);
        if (scale > maxScale) {
            zoomBy(maxScale / scale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /** The current zoom, 1 when not zoomed. */
    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(maxScale, scale * factor));
        if (target == scale) {
            return;
        }
        if (scale == 1f) {
            unzoomedScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        if (target == 1f) {
            scale = 1f;
            setScaleType(unzoomedScaleType);
            return;
        }
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        setImageMatrix(zoomMatrix);
    }
}
