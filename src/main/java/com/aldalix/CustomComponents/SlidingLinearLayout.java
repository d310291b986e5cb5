/*
 * A plain LinearLayout subclass with only the XML inflation constructor, so it adds no behaviour
 * of its own.
 */
package com.aldalix.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root layout of the phone verification screen; only click handling is used on it. */
public class SlidingLinearLayout extends LinearLayout {

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
