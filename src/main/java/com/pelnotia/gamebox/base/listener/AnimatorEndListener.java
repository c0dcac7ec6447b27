package com.pelnotia.gamebox.base.listener;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * Listener for both Animator and view Animation with empty methods; callers override only the
 * end of the one they use.
 */
public class AnimatorEndListener implements Animator.AnimatorListener, Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
