/*
 * A ViewPager whose transformer scales every page by its offset from the centre. It wraps that
 * scaling between the two callbacks of a PageTransformListener. getRealItem returns getCurrentItem
 * unchanged.
 */
package com.draritro.knoby.knobvolumecontrol.themeviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal pager of knob themes. Pages shrink as they move away from the centre; the transform
 * listener hears each page before and after.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter position shown.
     */
    public int getRealItem() {
        return getCurrentItem();
    }

    public void setOnInfiniteCyclePageTransformListener(final PageTransformListener listener) {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                listener.onPreTransform(page, position);
                // Scale falls linearly from 1.0 at the centre to 0.8 one page away and stays at
                // 0.8 beyond that; at position -0.5 it is 0.9.
                float scale = 1.0f - Math.min(1.0f, Math.abs(position)) * 0.2f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                listener.onPostTransform(page, position);
            }
        });
    }
}
