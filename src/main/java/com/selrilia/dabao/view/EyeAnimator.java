/*
 * Drives frame animations for direction feedback on five ImageViews: up, left, right, and a
 * rotation overlay for left and for right. playAnimation hides every view, then shows and starts
 * the animation chosen by a result code. For left and right it also schedules the matching
 * rotation overlay 1400 ms later on a handler that all instances share; code 0 stops every running
 * animation. Drawables are loaded lazily by loadAnimations, which setAllVisibility and
 * playAnimation call first. Delayed starts are posted with the animator as token, so a new
 * playAnimation cancels only its own pending overlay.
 */
package com.selrilia.dabao.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.dabao.R;

public class EyeAnimator {
    /**
     * Static, so every instance shares one handler queue, bound to the Looper of the thread that
     * loads the class.
     */
    private static final EyeHandler handler = new EyeHandler();

    private ImageView upView;
    private ImageView leftView;
    private ImageView rightView;
    private AnimationDrawable upAnimation;
    private AnimationDrawable leftAnimation;
    private AnimationDrawable rightAnimation;
    private AnimationDrawable rightRotationAnimation;
    private AnimationDrawable leftRotationAnimation;
    private ImageView leftRotationView;
    private ImageView rightRotationView;
    private EyeObsAvoidView obsAvoidView;

    /**
     * All views start GONE, and no drawable is assigned until loadAnimations runs.
     */
    public EyeAnimator(ImageView up, ImageView left, ImageView right, ImageView leftRotation, ImageView rightRotation, EyeObsAvoidView obsAvoidView) {
        upView = up;
        leftView = left;
        rightView = right;
        leftRotationView = leftRotation;
        rightRotationView = rightRotation;
        this.obsAvoidView = obsAvoidView;
        upView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        leftRotationView.setVisibility(View.GONE);
        rightRotationView.setVisibility(View.GONE);
    }

    /**
     * Passing null removes every pending callback on the shared static handler, including those
     * posted by other EyeAnimator instances.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the drawables first so that any view made visible shows its animation frames.
     */
    public void setAllVisibility(int visibility) {
        loadAnimations();
        upView.setVisibility(visibility);
        leftView.setVisibility(visibility);
        rightView.setVisibility(visibility);
        leftRotationView.setVisibility(visibility);
        rightRotationView.setVisibility(visibility);
    }

    /**
     * Does work only while any of the five drawables is missing, and then sets all five resources
     * again. Each cast to AnimationDrawable holds only if that resource is a frame animation. It
     * is synchronized on the instance.
     */
    public synchronized void loadAnimations() {
        if (upAnimation == null || leftAnimation == null || rightAnimation == null || leftRotationAnimation == null || rightRotationAnimation == null) {
            upView.setImageResource(R.drawable.bg_eye_up_direction);
            upAnimation = (AnimationDrawable) upView.getDrawable();
            leftView.setImageResource(R.drawable.bg_eye_left_direction);
            leftAnimation = (AnimationDrawable) leftView.getDrawable();
            rightView.setImageResource(R.drawable.bg_eye_right_direction);
            rightAnimation = (AnimationDrawable) rightView.getDrawable();
            leftRotationView.setImageResource(R.drawable.bg_eye_left_rotation);
            leftRotationAnimation = (AnimationDrawable) leftRotationView.getDrawable();
            rightRotationView.setImageResource(R.drawable.bg_eye_right_rotation);
            rightRotationAnimation = (AnimationDrawable) rightRotationView.getDrawable();
        }
    }

    public void playAnimation(int result) {
        loadAnimations();
        // The token this removes only this instance's pending overlay start.
        handler.removeCallbacksAndMessages(this);
        // Hiding does not stop a running animation; code 0 below does that.
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        upView.setVisibility(View.GONE);
        leftRotationView.setVisibility(View.GONE);
        rightRotationView.setVisibility(View.GONE);
        // Result codes: 3 left, 4 right, 1 up, 0 stop all; any other code leaves every view
        // hidden.
        if (result == 3) {
            if (!leftAnimation.isRunning()) {
                leftView.setVisibility(View.VISIBLE);
                leftAnimation.start();
                // After 1400 ms the rotation overlay starts. A later playAnimation or clearCallbacks
                // cancels it.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (leftRotationView != null && leftRotationAnimation != null) {
                            leftRotationView.setVisibility(View.VISIBLE);
                            leftRotationAnimation.start();
                        }
                    }
                }, this, SystemClock.uptimeMillis() + 1400);
            }
        } else if (result == 4) {
            if (!rightAnimation.isRunning()) {
                rightView.setVisibility(View.VISIBLE);
                rightAnimation.start();
                // Mirrors the left case: the right view starts now and the right rotation overlay
                // 1400 ms later.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (rightRotationView != null && rightRotationAnimation != null) {
                            rightRotationView.setVisibility(View.VISIBLE);
                            rightRotationAnimation.start();
                        }
                    }
                }, this, SystemClock.uptimeMillis() + 1400);
            }
        } else if (result == 1) {
            // Up has no rotation overlay, so nothing is scheduled.
            if (!upAnimation.isRunning()) {
                upView.setVisibility(View.VISIBLE);
                upAnimation.start();
            }
        } else if (result == 0 && leftAnimation != null && rightAnimation != null && upAnimation != null && leftRotationAnimation != null && rightRotationAnimation != null) {
            // Only running animations are stopped, and the views were already hidden above.
            if (leftAnimation.isRunning())
                leftAnimation.stop();
            if (rightAnimation.isRunning())
                rightAnimation.stop();
            if (upAnimation.isRunning())
                upAnimation.stop();
            if (leftRotationAnimation.isRunning())
                leftRotationAnimation.stop();
            if (rightRotationAnimation.isRunning())
                rightRotationAnimation.stop();
        }
    }

    public EyeObsAvoidView getObsAvoidView() {
        return obsAvoidView;
    }

    private static class EyeHandler extends Handler {

    }
}
