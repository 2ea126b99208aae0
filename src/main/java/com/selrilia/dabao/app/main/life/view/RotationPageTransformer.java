/*
 * Page transformer that shrinks and fades pages away from the center: pages within one position of
 * it scale between scale and full size and fade between 0.75 and full opacity, while farther pages
 * stay at scale and 0.75 alpha. scale is static, so the last transformer constructed sets it for
 * every instance.
 */
package com.selrilia.dabao.app.main.life.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 功能：自定义视图旋转转换控制器
 */

public class RotationPageTransformer implements ViewPager.PageTransformer {
    private static float scale = 1.00f;

    public RotationPageTransformer(boolean set) {
        if (set) {
            scale = 0.85f;
        }
        else {
            scale = 1.0f;
        }
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        float vertMargin = pageHeight * (1 - scale) / 2;
        float horzMargin = pageWidth * (1 - scale) / 2;
        page.setScaleX(scale);
        page.setScaleY(scale);

        if (position < -1) {
            page.setAlpha(0.75f);
            page.setTranslationY(horzMargin - vertMargin / 2);
        } else if (position <= 1) {
            // With scale 0.85 and position 0.1, scaleFactor is 0.9, fraction is (0.9 - 0.85) /
            // 0.15 ≈ 0.33 and alpha ≈ 0.83; at position 0 both reach 1.
            float scaleFactor = Math.max(scale, 1 - Math.abs(position));
            vertMargin = pageHeight * (1 - scaleFactor) / 2;
            horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {
                page.setTranslationY(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationY(horzMargin - vertMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            float fraction = scale < 1 ? (scaleFactor - scale) / (1 - scale) : 1 - Math.abs(position);
            page.setAlpha((0.75f + fraction * 0.25f));
        } else {
            page.setAlpha(0.75f);
            page.setTranslationY(horzMargin - vertMargin / 2);
        }
    }
}
