/*
 * ExpandableListView that tells a pull-to-refresh layout when a pull may start. canPullDown is
 * true when the list is scrolled to its top, and canPullUp when its last item is fully in view.
 * Each is gated by a flag that setRefresh or setLoad switches. Only the three-argument constructor
 * sets both flags to true; the other two leave them false, so both pulls are refused until
 * setRefresh(true) or setLoad(true) is called.
 */
package com.selrilia.dabao.app.main.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.veldevel.lib.view.pullrefreshlayout.Pullable;

public class XExpandListView extends ExpandableListView implements Pullable {
    private boolean refreshEnabled;
    private boolean loadEnabled;

    public XExpandListView(Context context) {
        super(context);
    }

    public XExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.refreshEnabled = true;
        this.loadEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean canPullDown() {
        boolean result = false;
        if (this.refreshEnabled) {
            // top stays -1 unless the first item is visible, so the check fails for a scrolled
            // list unless it is empty.
            int top = -1;
            if (this.getFirstVisiblePosition() == 0) {
                View topChildView = this.getChildAt(0);

                if (topChildView != null) {
                    top = topChildView.getTop();
                } else {
                    // With no child view yet, the list counts as being at its top.
                    top = 0;
                }
            }
            // A first child at top -12 (partly scrolled off) gives false; at top 0 it gives true,
            // as does an empty list.
            result = this.getCount() == 0 || top >= 0;
        }
        return result;
    }

    @Override
    public boolean canPullUp() {
        boolean result = false;
        if (this.loadEnabled) {
            int bottom = -1;
            int lastVisiblePosition = this.getLastVisiblePosition();
            if (this.getCount() > 0 && lastVisiblePosition == this.getCount() - 1) {
                // getChildAt indexes visible children, not adapter positions: first visible 5 and
                // last visible 9 give child index 4.
                View bottomChildView = this.getChildAt(lastVisiblePosition - this.getFirstVisiblePosition());
                if (bottomChildView != null) {
                    bottom = bottomChildView.getBottom();
                }
            }
            // The last row must end within the view: with a measured height of 800, bottom 800
            // gives true and bottom 820 gives false.
            result = this.getCount() > 0 && bottom >= 0 && this.getMeasuredHeight() >= bottom;

        }
        return result;
    }

    public void setLoad(boolean enable) {
        this.loadEnabled = enable;
    }

    public void setRefresh(boolean enable) {
        this.refreshEnabled = enable;
    }
}
