/*
 * Header for RefreshScrollView holding a loading image whose frame animation starts and stops with
 * the pull state. setState acts only when the state changes: 0 clears the image's view animation,
 * 1 starts the frame animation, 2 stops it. The top margin is cached so getTopMargin can return it
 * without reading layout params.
 */
package com.selrilia.dabao.app.main.life.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrilia.dabao.R;

/**
 * 功能：下拉刷新时, 位于顶部的header, 继承自RelativeLayout
 */
public class ScrollViewHeader extends RelativeLayout {

    private int topMargin = 0;
    private int state = 0;
    private ImageView loadingView = null;
    private AnimationDrawable animation = null;

    public ScrollViewHeader(Context context) {
        super(context);
        // In the layout editor preview the layout is not inflated, so loadingView and animation
        // stay null; stopLoading and startLoading check for that.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public ScrollViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public ScrollViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public void stopLoading() {
        if (loadingView!=null && animation!=null){
            animation.stop();
            loadingView.clearAnimation();
        }
    }

    public void setTopMargin(int topMargin) {
        // The cast needs the header to sit in a LinearLayout, as it does inside
        // RefreshScrollView's container.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        this.topMargin = topMargin;
        setLayoutParams(params);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.scrollview_header, this, true);
        loadingView = (ImageView) view.findViewById(R.id.load_anim);
        // The load_anim image in R.layout.scrollview_header must have an AnimationDrawable as its
        // drawable, or this cast fails.
        animation = (AnimationDrawable) loadingView.getDrawable();
    }

    public void startLoading() {
        if (animation!=null){
            animation.start();
        }
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setState(int state) {
        if (this.state != state) {
            switch (state) {
            case 0:
                loadingView.clearAnimation();
                break;
            case 1:
                startLoading();
                break;
            case 2:
                stopLoading();
                break;
            default:
                break;
            }
            this.state = state;
        }
    }
}
