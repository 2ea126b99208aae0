/*
 * Receives start, end and per-frame progress callbacks from an animation driver.
 */
package com.selrilia.dabao.view.animation;

public interface AnimationListener {

    void onAnimationStart();
    void onAnimationEnd();
    void onAnimationUpdate(float fract);
}
