/*
 * Rebuilds a rounded-rectangle clip path whenever the view is resized, and clips the canvas to it
 * around the normal ImageView drawing. For example, a 200 by 100 view gets radius 50, which gives
 * a pill shape.
 */
package com.aldalix.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a rounded rectangle whose corner radius is half
 * the shorter side, so a square view shows a circle.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path depends only on the size, so it is built here once per resize and not on every
        // draw.
        float radius = Math.min(w, h) / 2f;
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count removes the clip, so any later drawing on this canvas is
        // not clipped.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
