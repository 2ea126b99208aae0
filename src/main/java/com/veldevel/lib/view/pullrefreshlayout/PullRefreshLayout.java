/*
 * Wraps a single scrollable content child, which must implement Pullable, with a pull-down header
 * and a pull-up footer that it inflates itself. Touches flow from dispatchTouchEvent into
 * onTouchDown, onTouchMove and onTouchUp. These change the shared offset, which onLayout adds to
 * every child's position. On release the layout either starts a refresh or load through the
 * listeners or slides back in reset. Once a refresh or load begins, the layout stays busy until
 * the caller invokes reset. setNoMore swaps the footer indicator for a tappable no-more text and
 * keeps the footer pinned.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.res.R;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

public class PullRefreshLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Vertical shift in pixels added to every child in onLayout. A positive value reveals the
     * header, a negative value reveals the footer, and 0 is the rest position.
     */
    private int offset;

    /**
     * Holds one of the constants below. REFRESHING and LOADING block new gestures and triggers
     * until reset sets PULLING again.
     */
    private int state;
    private final int STATE_PULLING = 1;
    private final int STATE_REFRESHING = 2;
    private final int STATE_REFRESHING_REQUEST = 3;
    private final int STATE_PULLING_UP = 4;
    private final int STATE_LOADING = 5;
    private final int STATE_LOADING_REQUEST = 6;

    private Context context;

    private Animation rotateAnimation;

    private View headerView;
    private SquareView headerPullView;

    private View footerView;
    private SquareView footerPullView;
    private TextView footerNoMoreText;

    private View contentView;

    private float lastX;
    private float lastY;

    private boolean noMore;
    private boolean autoLoad;
    /**
     * True while this layout owns the current drag; dispatchTouchEvent then withholds events from
     * the children.
     */
    private boolean moving;

    private OnRefreshListener refreshListener;

    private OnLoadListener loadListener;

    private OnScrollListener scrollListener;

    /**
     * Drag thresholds in pixels. Releasing beyond refreshDistance triggers an action, offset never
     * exceeds maxDistance in either direction, and the indicator only starts filling past
     * minDistance.
     */
    public final int refreshDistance = ScreenUtils.dpToPx(60.0F);
    public final int maxDistance = ScreenUtils.dpToPx(150.0F);
    public final int minDistance = ScreenUtils.dpToPx(42.0F);

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        noMore = false;
        autoLoad = false;
    }

    private void moveBy(float dy) {
        // Halves the finger movement to give resistance. The int compound assignment truncates, so
        // a 3px move from 0 yields an offset of 1.
        offset += dy / 2f;

        if (Math.abs(offset) > maxDistance) {
            offset = offset > 0 ? maxDistance : -maxDistance;
        }

        // While busy, the pinned header or footer can be dragged no further than refreshDistance.
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            if (offset > refreshDistance) {
                offset = refreshDistance;
            } else if (offset < -refreshDistance) {
                offset = -refreshDistance;
            }
        } else if (offset < 0 && noMore) {
            offset += dy / 2f;
            if (offset < -refreshDistance) {
                offset = -refreshDistance;
            }
        } else if (offset > 0) {
            if (offset > minDistance) {
                headerPullView.setDegree((int) getDegree());
            }
        } else if (offset < -minDistance) {
            footerPullView.setDegree((int) getDegree());
        }


        // Locks the direction of a drag, so that a pull started downward cannot push the content
        // above rest and vice versa. Header and footer therefore never show together.
        if (((state == STATE_PULLING || state == STATE_REFRESHING) && offset < 0) ||
                ((state == STATE_PULLING_UP || state == STATE_LOADING) && offset > 0)) {
            offset = 0;
        }
    }

    private void onTouchDown(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();

        moving = false;

        // A touch during a refresh or load keeps the pinned offset and the spinning indicator.
        // Otherwise the offset drops to rest, unless the no-more footer is pinned.
        if (state != STATE_REFRESHING && state != STATE_LOADING) {
            if (!noMore) {
                offset = 0;
            }

            headerPullView.clearAnimation();
            footerPullView.clearAnimation();
        }
    }

    private void onTouchMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        float dx = x - lastX;
        float dy = y - lastY;

        lastX = x;
        lastY = y;

        // Only clearly vertical moves, at least 5px more vertical than horizontal, decide the
        // drag. canPullDown is asked first, so content that sits at both ends is treated as
        // pull-down.
        if (Math.abs(dy) > Math.abs(dx) + 5) {// 垂直方向距离大于水平方向
            if (((Pullable) contentView).canPullDown()) {
                // 可以下拉，正在下拉或已经完成下拉
                moving = 0 < dy || offset > 0;
                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    state = STATE_PULLING;
                }
            } else if (((Pullable) contentView).canPullUp()) {
                // 可以上拉，正在上拉或完成上拉
                if (autoLoad && !noMore) {
                    startLoad(false);
                }
                moving = 0 > dy || offset < 0;

                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    state = STATE_PULLING_UP;
                }
            }
        }

        // Small moves at rest are ignored as jitter. The relayout repositions every child by the
        // new offset, and setPressed(false) drops any pressed state the content picked up.
        if (moving && (Math.abs(dy) > 5 || offset != 0)) {
            moveBy(dy);

            requestLayout();

            setPressed(false);
        }

        // The scroll listener hears every move over 5px, whether or not this layout handles the
        // drag.
        if (Math.abs(dy) > 5 && scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    /**
     * Returns false when nothing should happen on release, because the footer is pinned by noMore
     * or a refresh or load is running. Otherwise a release past refreshDistance becomes a request
     * state. A shorter pull leaves the state unchanged, so the caller resets.
     */
    private boolean checkTrigger() {
        if (offset < 0 && noMore) {
            return false;
        }

        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return false;
        }

        if (offset >= refreshDistance) {
            state = STATE_REFRESHING_REQUEST;
        } else if (offset <= -refreshDistance) {
            state = STATE_LOADING_REQUEST;
        }

        return true;
    }

    private void onTouchUp(MotionEvent ev) {
        if (checkTrigger()) {
            if (state == STATE_REFRESHING_REQUEST) {
                startRefresh(true);
            } else if (state == STATE_LOADING_REQUEST) {
                startLoad(true);
            } else {
                reset();
            }
        }

        // Turning the event into a cancel lets dispatchTouchEvent pass it to the children with
        // moving already false. The children then end their gesture without treating the release
        // as a click.
        if (moving) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            moving = false;
        }
    }

    private float getDegree() {
        // Maps the pull past minDistance onto 0 to 360. An offset halfway between minDistance and
        // refreshDistance gives 180, and pulls beyond refreshDistance yield more than 360.
        int distance = Math.abs(offset) - minDistance;
        return distance / (float) (refreshDistance - minDistance) * 360;
    }

    /**
     * Ends a refresh or load as well as an unfinished pull. Callers must invoke it once their
     * listener's work is done, since nothing else here leaves the busy states.
     */
    public void reset() {
        headerPullView.clearAnimation();
        headerPullView.setDegree(0);
        footerPullView.clearAnimation();
        footerPullView.setDegree(0);

        if (offset == 0) {
            state = STATE_PULLING;
            requestLayout();
            return;
        }

        TranslateAnimation animation;

        // A pull-up with noMore leaves the footer pinned at refreshDistance, so the no-more text
        // stays visible.
        if (offset < 0 && noMore) {
            offset = -refreshDistance;
        } else {
            // The requestLayout below places the children at rest. This animation starts them
            // drawn at the old offset and slides them back over 200ms.
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, offset,
                    Animation.ABSOLUTE, 0);
            animation.setDuration(200);

            int n = getChildCount();
            for (int i = 0; i < n; ++i) {
                View v = getChildAt(i);

                v.clearAnimation();
                v.startAnimation(animation);
            }

            if (offset > 0) {
                headerView.clearAnimation();
                headerView.startAnimation(animation);
            } else {
                footerView.clearAnimation();
                footerView.startAnimation(animation);
            }

            offset = 0;
        }

        state = STATE_PULLING;
        requestLayout();
    }

    public void startRefresh(boolean first) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            Logger.logInfo("PullRefreshLayout", "正在刷新或加载中");
            return;
        }

        // When first is true, the header is pinned at refreshDistance, as happens on a release or
        // a programmatic refresh.
        if (first) {
            offset = refreshDistance;
            requestLayout();
        }

        // A refresh clears noMore, fills the square and spins it. Without a listener, the header
        // simply slides back.
        if (refreshListener != null) {
            setNoMore(false);

            state = STATE_REFRESHING;
            headerPullView.clearAnimation();
            headerPullView.complete();
            headerPullView.startAnimation(rotateAnimation);

            refreshListener.onRefresh();
        } else {
            reset();
        }
    }

    public void startLoad(boolean first) {
        // Mirrors startRefresh for the footer. autoLoad calls it with first false, in which case
        // the footer is not moved into view.
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return;
        }

        if (first) {
            offset = -refreshDistance;
            requestLayout();
        }

        if (loadListener != null) {
            setNoMore(false);

            state = STATE_LOADING;
            footerPullView.clearAnimation();
            footerPullView.complete();
            footerPullView.startAnimation(rotateAnimation);

            loadListener.onLoad();
        } else {
            reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            // When one of two fingers lifts, tracking switches to the remaining pointer. The next
            // move then computes dy from that finger instead of jumping.
            case MotionEvent.ACTION_POINTER_2_UP:
                lastX = ev.getX(0);
                lastY = ev.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = ev.getX(1);
                lastY = ev.getY(1);
                break;
        }

        // While moving is true the children get no events. Otherwise they receive events normally,
        // including the cancel produced in onTouchUp.
        return moving || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_no_more_tv) {
            startLoad(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The first child becomes the content and must implement Pullable. Header and footer are
        // appended after it, so the content stays at index 0.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);

            headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
            LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
            headerPullView = (SquareView) headerView.findViewById(R.id.header_pull_iv);
            addView(headerView, layoutParams);

            footerView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false);
            layoutParams = (LayoutParams) footerView.getLayoutParams();
            footerPullView = (SquareView) footerView.findViewById(R.id.footer_pull_iv);
            footerNoMoreText = (TextView) footerView.findViewById(R.id.footer_no_more_tv);
            footerNoMoreText.setOnClickListener(this);
            addView(footerView, layoutParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Overrides the vertical placement done by RelativeLayout. The header ends at the top
        // edge, the footer starts at the bottom edge, and other children fill the height, all
        // shifted by offset. With an offset of 60, the header ends at 60 and the content spans 60
        // to height plus 60.
        int height = b - t;
        int n = getChildCount();
        for (int i = 0; i < n; ++i) {

            View v = getChildAt(i);

            int top;
            int bottom;
            if (v == headerView) {
                top = -headerView.getMeasuredHeight();
                bottom = 0;
            } else if (v == footerView) {
                top = height;
                bottom = height + footerView.getMeasuredHeight();
            } else {
                top = 0;
                bottom = height;
            }

            v.layout(l, top + offset, r, bottom + offset);
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Shows either the footer square or the no-more text, never both. Tapping the text calls
     * startLoad(true).
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        footerPullView.clearAnimation();
        if (noMore) {
            footerPullView.setVisibility(GONE);
            footerNoMoreText.setVisibility(VISIBLE);
        } else {
            footerPullView.setVisibility(VISIBLE);
            footerNoMoreText.setVisibility(GONE);
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
