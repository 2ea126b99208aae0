/*
 * Runs a float ValueAnimator from 0 to 1 and forwards its lifecycle and frame updates to one
 * AnimationListener. It registers itself as the animator's listener and update listener and
 * converts their callbacks into the simpler three-method interface.
 */
package com.selrilia.dabao.view.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * Use while set minimum sdk version api level 14.
 */

@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ValueAnimatorDriver implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, AnimationDriver {
    private ValueAnimator animator;
    /**
     * A no-op default listener means callbacks arriving before setListener do nothing; because
     * setListener ignores null, this field is never null.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationUpdate(float fract) {
        }
    };

    public ValueAnimatorDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms; zero is passed through unchanged.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    //---Animator.AnimatorListener---

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel is reported as an end; ValueAnimator then also calls onAnimationEnd, so a
        // cancelled run reports end twice.
        listener.onAnimationEnd();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onAnimationStart();
    }

    //---ValueAnimator.AnimatorUpdateListener---

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Forwards the animator's current fraction, so listeners follow the interpolator's curve
        // rather than raw elapsed time.
        listener.onAnimationUpdate(animation.getAnimatedFraction());
    }
}
