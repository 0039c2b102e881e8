/*
 * Gives ViewPager and ViewPager2 pages a depth effect: a page leaving to the left shrinks and
 * fades in place, and every other page is reset to normal.
 */
package com.ixridex.a4client.ui.gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public final class GalleryPagerTransformer implements ViewPager.PageTransformer, ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setTranslationX(0f);
        } else if (position <= 0) {
            // Position -0.5 gives scale 0.9 + 0.5 × 0.1 = 0.95, alpha 0.5, and a translation of
            // half the width that cancels the scroll.
            float scale = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(1 + position);
            view.setTranslationX(-(view.getWidth() * position));
        } else {
            view.setTranslationX(0f);
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }
}
