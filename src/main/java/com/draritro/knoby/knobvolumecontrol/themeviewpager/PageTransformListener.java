/*
 * HorizontalInfiniteCycleViewPager calls onPreTransform before scaling a page and onPostTransform
 * after, so anything done in onPostTransform overrides the scale.
 */
package com.draritro.knoby.knobvolumecontrol.themeviewpager;

import android.view.View;

/**
 * Told before and after each page transform; position is the page's offset from the centre, in
 * pages (0 when centred).
 */
public interface PageTransformListener {

    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}
