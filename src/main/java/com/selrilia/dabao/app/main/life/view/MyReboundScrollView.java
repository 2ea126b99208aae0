/*
 * ScrollView that, when a drag starts at the top or bottom edge, moves its single child by half
 * the finger distance, then snaps it back with a short slide on release. onFinishInflate picks up
 * the child, onLayout records its resting bounds in originalRect, and dispatchTouchEvent uses both
 * to offset and restore it while still passing every event on to normal scrolling. With no child
 * from inflation, touches are handled as a plain ScrollView.
 */
package com.selrilia.dabao.app.main.life.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 功能：自定义回弹式ScrollView
 */

public class MyReboundScrollView extends ScrollView {
    private View contentView;//基本控件
    private float downY;//按下坐标
    private Rect originalRect = new Rect();//记录布局原始的状态，方便固定
    private boolean atTop = false;//是否到达顶部
    private boolean atBottom = false;//是否到达底部
    private boolean pulled = false;//是否已经拉开

    public MyReboundScrollView(Context context) {
        super(context);
    }

    public MyReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 判断是否滚动到顶部
     */
    private boolean isAtTop() {
        // Also true whenever the content ends above the viewport bottom; for example content 500
        // px tall in an 800 px view at scroll 0 counts as both top and bottom, so the drag may go
        // either way.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 判断是否滚动到底部
     */
    private boolean isAtBottom() {
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (atTop || atBottom) {
                    int deltaY = (int) (ev.getY() - downY);

                    if ((atTop && deltaY > 0) || (atBottom && deltaY < 0) || (atBottom && atTop)) {
                        // Halving gives resistance: a 60 px drag shifts the child 30 px.
                        int scrollY = (int) (deltaY * 0.5f);
                        //滚动整个ScrollView
                        contentView.layout(originalRect.left, originalRect.top + scrollY, originalRect.right, originalRect.bottom + scrollY);
                        pulled = true;
                    }
                } else {
                    // Away from an edge the start point follows the finger, so once scrolling
                    // reaches an edge the pull is measured from there and the child does not jump.
                    downY = ev.getY();

                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pulled) {
                    // The layout is restored right away below; this animation only draws the move
                    // from the dragged top back to the resting top over 100 ms.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
                    animation.setDuration(100);
                    contentView.startAnimation(animation);

                    //当⼿机提起的时候, 恢复之前记录的原始的状态包括⾼度偏移值
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                    atTop = false;
                    atBottom = false;
                    pulled = false;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //获取布局显示的基本控件
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentView != null) {
            //记录布局原始的状态
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }


    //回弹监听接口
    public interface ReboundListener {
    }

    //监听器对象
    private ReboundListener listener;

    public void setListener(ReboundListener listener) {
        this.listener = listener;
    }

}
