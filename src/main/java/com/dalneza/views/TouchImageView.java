/*
 * Keeps one Matrix as the whole image transform. fit() resets it to a centred whole-image fit at
 * zoom 1, zoomBy scales it about a focus point, and one-finger moves translate it. Each zoom or
 * pan ends in settle(), which keeps the image from drifting off the view. zoom is the factor
 * relative to that fit, held within 1 to MAX_ZOOM. Every touch event feeds both gesture detectors,
 * and a double-tap listener set from outside may claim taps before the built-in zoom toggle.
 * canScrollHorizontally reports pan room to a parent pager.
 */
package com.dalneza.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image, zooms by pinch or double tap and pans while zoomed.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for zoom, relative to the fitted size; a double tap from the fitted state jumps
     * straight to it.
     */
    private static final float MAX_ZOOM = 3f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch rectangle shared by fit() and imageBounds(); the RectF that imageBounds() returns is
     * this field, so the next call overwrites it.
     */
    private final RectF bounds = new RectF();
    /**
     * Pointer position from the previous touch event; a one-finger pan moves the image by the
     * difference from it.
     */
    private final PointF last = new PointF();
    /**
     * Current scale relative to the fitted image, 1 when fitted; fit and zoomBy keep it in step
     * with the scale held in matrix.
     */
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Optional outside listener; it receives confirmed single taps and gets the first say on
     * double taps.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener may take the double tap; else it zooms in, or back out when zoomed.
                if (doubleTapListener == null || !doubleTapListener.onDoubleTap(e)) {
                    // Example: at zoom 1 the factor is 3, giving zoom 3; at zoom 2 the factor is 1
                    // / 2, giving zoom 1, which is the fit again.
                    zoomBy(zoom > 1f ? 1f / zoom : MAX_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts fitted, dropping any zoom or pan left from the previous one.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on resize; when the image was set before the view had a width, this is where its
        // first fit happens.
        fit();
    }

    /**
     * Shows the whole image centred, unzoomed.
     */
    private void fit() {
        Drawable d = getDrawable();
        // Without a laid-out view or a drawable of known size there is nothing to fit yet; the
        // next image or size change tries again.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // CENTER scales uniformly by the smaller of the two side ratios and centres the result;
        // for example, a 300 by 200 image in a 600 by 600 view is scaled 2 times to 600 by 400 and
        // shifted down 100.
        matrix.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamping means the applied scale may be less than factor. At zoom 2.5 a factor of 2
        // reaches only 3, a post-scale of 1.2. At zoom 1 a shrinking pinch stays at 1, so nothing
        // changes.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // Scaling about the focus point keeps the image point under it in place before settle()
        // pulls the edges back into bounds.
        matrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        settle();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and else leaves no gap at
     * its edges.
     */
    private void settle() {
        RectF r = imageBounds();
        // Each axis is corrected on its own, so a wide image can be centred vertically while
        // sitting flush horizontally.
        matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift that brings one axis of the mapped image, from start to end, into a view
     * of size pixels. If the image fits, the shift centres it: start 10 and end 70 in 100 give
     * (100 - 10 - 70) / 2 = 10, moving it to 20..80. If the image is larger, a gap on the leading
     * side is closed (start 10, end 210 gives -10), as is a gap on the trailing side (start -150,
     * end 50 gives 50); with neither gap the shift is 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private RectF imageBounds() {
        Drawable d = getDrawable();
        // Maps the drawable's own rectangle through the current matrix to find where the image
        // lies in view coordinates; with no drawable it maps an empty rectangle.
        bounds.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Whether the zoomed image can still pan that way: negative for left, positive for right.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageBounds();
        // The half-pixel margin keeps float rounding in a fitted or flush image from counting as
        // room to pan.
        return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinches and taps are tracked alongside panning.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pans only with one finger and only while zoomed; during a pinch the scale detector moves
        // the image, and a fitted image stays put.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && zoom > 1f) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            settle();
        }
        // Follows the finger that stays down when another one lifts.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Refreshed on every event, ACTION_DOWN included, so the first move is measured from where
        // the finger landed rather than from an older position.
        last.set(event.getX(index), event.getY(index));
        // Claims every touch so the detectors keep receiving the rest of the gesture.
        return true;
    }
}
