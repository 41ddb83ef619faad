/*
 * onMeasure measures twice: the first pass finds the sizes the parent allows, and the second
 * forces both sides to the smaller one.
 */
package com.draritro.knoby.knobvolumecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout kept square: both sides take the smaller of the measured width and height.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a first result of 400 by 300, the second pass gets EXACTLY 300 for both sides, so
        // the children are also remeasured at 300 by 300.
        int size = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }
}
