/*
 * Sizes itself from the pager adapter's page count and draws a row of evenly spaced circles. It
 * repaints whenever the pager reports a newly selected page. No dots appear until setViewPager is
 * called, and a pager with no adapter also counts as 0 pages. Calling setViewPager with a
 * different pager moves this view's listener to the new pager.
 */
package com.aldalix.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one round dot per page of a ViewPager, centred, with the current page's dot dark and the
 * others light. It follows the pager through an added page change listener, so the
 * pager's own setOnPageChangeListener stays free for the screen.
 */
public class RoundCornerIndicator extends View implements IndicatorPageListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public RoundCornerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFF424242);
        normalPaint.setColor(0xFFBDBDBD);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager's listener is removed so that pager can no longer move the selection.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // pager must not be null, since it is used here without a check.
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // The page count may have changed, so the width is measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // The count is read on every measure and draw, so an adapter change shows only after the
        // next layout or redraw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot cell is 8dp wide. n dots and the n-1 gaps between them need 2n-1 cells; for
        // example, 3 pages at density 2 need 5 × 16 = 80 px plus padding.
        float dot = 8 * getResources().getDisplayMetrics().density;
        int width = (int) (Math.max(getPageCount() * 2 - 1, 0) * dot) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is 4dp, or less if the height is smaller, and the gap between dots equals one
        // diameter.
        float radius = Math.min(height / 2f, 4 * getResources().getDisplayMetrics().density);
        float gap = radius * 2;
        float totalWidth = count * radius * 2 + (count - 1) * gap;
        // x starts at the first dot's centre, offset so the whole row is centred. For example, 3
        // dots of radius 8 span 80 px, so in a 200 px view the first centre is at 68.
        float x = (getWidth() - totalWidth) / 2f + radius;
        float y = getPaddingTop() + height / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : normalPaint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection change repaints. Scroll progress is ignored, so the dark dot jumps
        // rather than slides.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
