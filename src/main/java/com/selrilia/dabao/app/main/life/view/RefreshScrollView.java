/*
 * ScrollView with pull-to-refresh: its one real child is a vertical LinearLayout whose first item
 * is a ScrollViewHeader hidden by a top margin of minus its own height, and added content goes
 * under it. Dragging down at scroll 0 lowers the header by changing that margin; releasing with
 * the margin above minus a fifth of the height sets refreshing and calls onRefresh, and the header
 * stays shown until the caller invokes stopRefresh. restoreHeader animates the margin with a
 * Scroller that computeScroll applies frame by frame.
 */
package com.selrilia.dabao.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 功能：下拉刷新的ScrollView
 */

public class RefreshScrollView extends ScrollView {
    private Context context;
    private Scroller scroller;
    private ScrollViewHeader header;
    private int headerHeight;
    private RefreshListener listener;
    private LinearLayout container = null;
    private float lastY = -1;
    private float lastX = -1;

    private boolean refreshEnabled = true;
    private boolean refreshing = false;

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeader();
        scroller = new Scroller(context);
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures the header before any layout so its height is known; height is exact only for a
        // fixed positive height, otherwise unspecified so the header takes its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void initHeader() {
        header = new ScrollViewHeader(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container = new LinearLayout(context);
        container.addView(header, params);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        measureView(header);
        headerHeight = header.getMeasuredHeight();

        header.setTopMargin(-header.getMeasuredHeight());
    }

    public void restoreHeader() {
        int marginTop = header.getTopMargin();
        // 已隐藏或正在刷新时不需要回弹
        if (marginTop == -headerHeight || (marginTop < 0 && refreshing)) {
            return;
        }

        // The scroller runs from -marginTop to destT and computeScroll sets the margin to minus
        // its position. With headerHeight 120 and margin 30: not refreshing, it scrolls from -30
        // by 150 to 120, giving margin -120 (hidden); refreshing, it scrolls by 30 to 0, giving
        // margin 0 (fully shown).
        int destT = 0;

        if (!refreshing) {
            destT = headerHeight;
            header.stopLoading();
        }

        // When the view is scrolled a header height or more down, no animation starts and the
        // margin stays as it is.
        if (getScrollY() < headerHeight) {
            scroller.startScroll(0, -marginTop, 0, marginTop + destT, 400);
            invalidate();
        }
    }

    public void moveHeader(float delta) {

        int topMargin = (int) (header.getTopMargin() + delta);
        header.setTopMargin(topMargin);

        if (!refreshEnabled) {
            return;
        }

        if (refreshing) {
            return;
        }

        // The threshold uses integer division: with headerHeight 120 it is -24, so a margin of -20
        // sets state 1 (loading animation) and -30 sets state 0. The margin itself moves even when
        // refresh is off or running.
        if (topMargin > -headerHeight / 5) {
            header.setState(1);
        } else header.setState(0);


    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // A ScrollView holds one direct child, so content added through this overload goes into
        // the container under the header, and the container is removed and re-added as that one
        // child.
        removeAllViews();
        container.addView(child, params);
        super.addView(container, container.getLayoutParams());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            header.setTopMargin(-scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (getScrollY() == 0 && listener != null) {
            listener.onPullProgress(100);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        Log.e("YHW", "x..." + x + "y..." + y + "old x..." + oldx + "old y..." + oldy);
        super.onScrollChanged(x, y, oldx, oldy);
        if (getScrollY() == 0 && listener != null) {
            listener.onPullProgress(100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();

        }
        // Taken from the scroll position before this event: headerHeight 120 and scrollY 60 give
        // 50, scrollY 0 gives 100, and scrolling past the header height gives negatives.
        int scrollProgress = (headerHeight - getScrollY()) * 100 / headerHeight;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                lastY = ev.getRawY();
                lastX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                float deltaY = ev.getRawY() - lastY;
                final float deltaX = ev.getRawX() - lastX;

                // lastX is only reset on ACTION_DOWN, so deltaX is the whole horizontal move of
                // the gesture while deltaY is since the last move; a mostly horizontal drag
                // returns false here.
                if (Math.abs(2 * deltaY) < Math.abs(deltaX)) {
                    return false;
                }


                lastY = ev.getRawY();


                if (deltaY > headerHeight) {
                    deltaY = headerHeight;
                }
                if (deltaY < 0 && refreshing) {//这一项才是本项目滑动上来的关键代码
                    // The max keeps the margin from going below -headerHeight: at margin 0 and
                    // headerHeight 120, a -200 move becomes -120. The break then lets the content
                    // scroll too.
                    moveHeader(Math.max(deltaY, -headerHeight - header.getTopMargin()));
                    break;
                }
                if (getScrollY() == 0 && (deltaY > 0 || header.getTopMargin() > -headerHeight)) {
                    // Half the finger distance moves the header, and returning true keeps
                    // ScrollView from scrolling the content during the pull.
                    moveHeader(deltaY / 2);
                    return true;
                }
                break;
            default:
                // Runs for ACTION_UP, ACTION_CANCEL and any other action; restoreHeader then
                // either shows the header fully for a new refresh or hides it.
                if (getScrollY() == 0) {
                    if (header.getTopMargin() > -headerHeight / 5 && refreshEnabled && !refreshing) {
                        refreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    restoreHeader();
                }
                if (listener != null) {
                    listener.onPullProgress(scrollProgress);
                }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the refresh that onRefresh started: the header slides back and a later pull can refresh
     * again.
     */
    public void stopRefresh() {
        refreshing = false;
        restoreHeader();
    }

    public void setEnableRefresh(boolean enable) {
        refreshEnabled = enable;
    }

    public void setOnRefreshScrollViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
        void onPullProgress(int progress);
    }
}
