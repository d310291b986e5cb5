package com.aldalix.indicator;

import android.support.v4.view.ViewPager;

/**
 * Page listener for a pager indicator.
 *
 */
public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {

}
