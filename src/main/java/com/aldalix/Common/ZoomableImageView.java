/*
 * Feeds every touch to a ScaleGestureDetector for pinch zoom and handles one-finger drags itself.
 * Both gestures post-multiply one Matrix and apply it with setImageMatrix. Until the first pinch,
 * the view keeps its XML scale type; startZoom then copies the fitted matrix and switches to
 * MATRIX mode, so panning only starts once zooming has begun. The scale field tracks the total
 * zoom relative to that fitted state.
 */
package com.aldalix.Common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and pans with one, through its image matrix.
 * The image starts fitted to the view; zoom stays between 1x and 4x of that fit.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * This view's own matrix; each change takes effect only when it is passed back through
     * setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The last pointer position, which is the origin of the next pan delta.
     */
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean zoomed;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is recomputed from the clamped target, so scale never leaves the
                // range 1 to 4. For example, at scale 3.5 a factor of 1.5 targets 4, and the
                // factor actually applied is about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                // This must run before postScale, so the first zoom builds on the fitted matrix
                // and not on an empty one.
                startZoom();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Switches from the XML scale type to the matrix, keeping the current fitted picture. */
    private void startZoom() {
        if (!zoomed) {
            zoomed = true;
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch and whenever more than one finger is down, so
                // the two gestures do not fight. last is still updated, so the next drag starts
                // without a jump.
                if (zoomed && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the anchor moves to a finger that stays down: pointer 1 if
                // pointer 0 lifted, otherwise pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // A zoomed image keeps the touch, so a parent pager does not swipe away while panning.
        getParent().requestDisallowInterceptTouchEvent(zoomed && scale > 1f);
        // Always consuming the event keeps the following move events coming to this view.
        return true;
    }
}
