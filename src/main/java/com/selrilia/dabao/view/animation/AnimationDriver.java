/*
 * Contract for starting and cancelling a timed animation that reports to a listener.
 */
package com.selrilia.dabao.view.animation;

public interface AnimationDriver {

    public void setListener(AnimationListener listener);

    public void start(long duration);

    public void cancel();
}
