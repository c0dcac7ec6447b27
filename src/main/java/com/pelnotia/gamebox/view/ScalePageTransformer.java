/*
 * Scales each page between scale and full size according to how far its centre sits from the
 * pager's centre, measured in units of the pager's content width. The position argument is not
 * used; the offset is computed from the view's left edge and the pager's scroll.
 */
package com.pelnotia.gamebox.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager缩放效果
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private float scale = 0.85f; //设置缩放保持固定值

    public ScalePageTransformer(float scale) {
        this.scale = scale;
    }

    public ScalePageTransformer() {

    }

    @Override
    public void transformPage(View view, float position) {
        ViewPager viewPager = (ViewPager) view.getParent();
        int leftInScreen = view.getLeft();
        int startRightInViewPager = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        float currentPositionOffset = leftInScreen - viewPager.getScrollX() - (viewPager.getMeasuredWidth() - view.getWidth()) / 2f;
        // For example, a pager 1000 wide with no padding and a page 800 wide whose left is 900
        // past scrollX gives (900 - 100) / 1000 = 0.8.
        currentPositionOffset = currentPositionOffset / startRightInViewPager;
        if (currentPositionOffset < -1) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else if (currentPositionOffset <= 1) {
            // Scales linearly from full size at offset 0 to scale at offset ±1; for example, scale
            // 0.85 at offset 0.5 gives 0.85 + 0.15 * 0.5 = 0.925.
            float setValue = scale + (1 - scale) * (1 - Math.abs(currentPositionOffset));
            view.setScaleX(setValue);
            view.setScaleY(setValue);
        } else {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
