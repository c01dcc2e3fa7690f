/*
 * Stand-in for the PhotoView library (not served here): an ImageView whose picture can be pinched
 * and double-tapped to zoom and dragged while zoomed, with the members the app calls.
 */
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float minimumScale = 1f;
    /**
     * Medium scale is 2 in this stub; PhotoView's default is 1.75, while minimum 1 and maximum 3
     * match its defaults.
     */
    private float mediumScale = 2f;
    private float maximumScale = 3f;

    // The zoom is drawn over the picture as the scale type lays it out: scale, then offset.
    private float scale = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                offsetX -= dx;
                offsetY -= dy;
                keepInside();
                invalidate();
                return true;
            }

            // Each double tap steps to the next zoom level around the tapped point.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float next = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale;
                animateZoom(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    // Zooms around the middle of the view.
    public void zoomTo(float newScale, boolean animate) {
        if (animate) {
            animateZoom(newScale, getWidth() / 2f, getHeight() / 2f);
        } else {
            zoomAround(newScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    private void animateZoom(float newScale, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(scale, newScale);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomAround((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        animator.start();
    }

    // The point of the picture under the focus stays where it is.
    private void zoomAround(float newScale, float focusX, float focusY) {
        newScale = Math.max(minimumScale, Math.min(maximumScale, newScale));
        offsetX = focusX - (focusX - offsetX) * newScale / scale;
        offsetY = focusY - (focusY - offsetY) * newScale / scale;
        scale = newScale;
        keepInside();
        invalidate();
    }

    // The zoomed view never uncovers its own edges.
    private void keepInside() {
        // Clamps to the view's own edges, whereas PhotoView keeps the shown drawable's edges in
        // view and centres a picture smaller than the view.
        offsetX = Math.max(getWidth() * (1 - scale), Math.min(0, offsetX));
        offsetY = Math.max(getHeight() * (1 - scale), Math.min(0, offsetY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed, a drag moves the picture rather than a parent's pages.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > minimumScale);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The zoom transforms the canvas here, while PhotoView sets an image matrix under the
        // MATRIX scale type, so getImageMatrix does not show it.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        super.onDraw(canvas);
        canvas.restore();
    }
}
