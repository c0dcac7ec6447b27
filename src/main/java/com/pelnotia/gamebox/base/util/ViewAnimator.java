/*
 * Runs animation resources to show or hide a view and sets visibility around them. Shows make the
 * view VISIBLE before the animation starts. Hides set it GONE only when the animation ends, and
 * then forward the end event to an optional listener.
 */
package com.pelnotia.gamebox.base.util;

import android.view.View;
import android.view.animation.Animation;

import com.pelnotia.gamebox.base.listener.AnimatorEndListener;

public class ViewAnimator {

    public static void show(View view, int resId) {
        showWithDuration(view, resId, 0);
    }

    public static void showWithDuration(View view, int resId, long durationMillis) {
        showAnimated(view, resId, durationMillis, null);
    }

    public static void showAnimated(View view, int resId, long durationMillis, Animation.AnimationListener listener) {
        Animation animation = ResourceUtils.loadAnimation(resId);
        // A duration of 0 or less keeps the duration defined in the animation resource.
        if (durationMillis > 0) animation.setDuration(durationMillis);
        if (listener != null) animation.setAnimationListener(listener);
        // The view is made visible first, because an animation on a hidden view would not be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void hide(final View view, int resId) {
        hideAnimated(view, resId, 0, null);
    }

    public static void hideWithListener(final View view, int resId, final Animation.AnimationListener listener) {
        hideAnimated(view, resId, 0, listener);
    }

    public static void hideAnimated(final View view, int resId, long durationMillis, final Animation.AnimationListener listener) {
        // A view that is already GONE is left as is, and no animation or listener callback runs.
        if (view.getVisibility() == View.GONE) return; // 已经隐藏

        Animation animation = ResourceUtils.loadAnimation(resId);
        if (durationMillis > 0) animation.setDuration(durationMillis);
        animation.setAnimationListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animation animator) {
                view.setVisibility(View.GONE);
                // Only onAnimationEnd reaches the caller's listener, after the view is already
                // GONE, and start or repeat events are not passed on.
                if (listener != null) listener.onAnimationEnd(animator);
            }
        });
        view.startAnimation(animation);
    }
}
