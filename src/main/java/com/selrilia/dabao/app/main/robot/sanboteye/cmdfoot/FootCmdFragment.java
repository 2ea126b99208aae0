/*
 * Hosts the foot control pad and the position pager. It passes touches, clicks and lifecycle
 * events to a FootCmdController created in lazyLoad, and exposes its widgets to that controller
 * through FootCmdView. Replies arrive as local broadcasts with action "26" and a JniResponse
 * extra, and the receiver forwards them to handleResponse. Handlers that call cmdController expect
 * lazyLoad to have run. When a map reply carries positions, the controller calls
 * updatePositionList, which fills the shared ImageLoader list, builds pages and installs a new
 * pager adapter.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.IGetPositionMapListener;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.RobotPositionBean;

import java.util.List;

public class FootCmdFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, FootCmdView, IGetPositionMapListener {

    private FootCmdController cmdController;
    private FragmentCallBack callback;
    /**
     * Page fragments built by the controller, six positions each, replaced as a whole by setPages.
     */
    private Fragment[] pages;

    private ViewPager pager;
    private ImageView upButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private View controlView;
    private LinearLayout container;
    private ProgressBar progressBar;
    private RelativeLayout noPositionView;
    private RelativeLayout refreshLayout;
    private TextView errorText;
    private ImageView refreshButton;

    /**
     * Arrow layout needs the container's measured size, so it is done on the first touch instead
     * of at creation.
     */
    private boolean firstTouch = true;

    private void setupPager() {
        Logger.error(null, "mFootPages size=" + pages.length);
        pager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Logger.error(null, "mFootPages=" + pages + "，mFootPages[position]=" + pages[position]);
                return pages == null ? null : pages[position];
            }

            @Override
            public int getCount() {
                return pages == null ? 0 : pages.length;
            }

            @Override
            public long getItemId(int position) {
                // Ties each page tag to its fragment instance, so a new array gets new pages.
                return System.identityHashCode(pages[position]);
            }
        };
        pager.setAdapter(adapter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so layout params on the XML root are not applied.
        View root = inflater.inflate(R.layout.fragment_foot_cmd, null);
        upButton = (ImageView) root.findViewById(R.id.foot_up);
        leftButton = (ImageView) root.findViewById(R.id.foot_left);
        rightButton = (ImageView) root.findViewById(R.id.foot_right);
        controlView = root.findViewById(R.id.foot_cmd_control);
        this.container = (LinearLayout) root.findViewById(R.id.container_id);
        pager = (ViewPager) root.findViewById(R.id.foot_viewpager_id);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        noPositionView = (RelativeLayout) root.findViewById(R.id.no_footposition);
        refreshLayout = (RelativeLayout) root.findViewById(R.id.refresh_layout);
        errorText = (TextView) root.findViewById(R.id.error_text);
        refreshButton = (ImageView) root.findViewById(R.id.refresh_btn);
        return root;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initViews() {
        controlView.setOnTouchListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        Logger.error(null,"注册广播");
    }

    @Override
    public void deliver(String error) {
        super.showMessage(error);
    }

    @Override
    protected void lazyLoad() {
        cmdController = new FootCmdController(this, getActivity());
        cmdController.onStart();
    }


    public IGetPositionMapListener getPositionMapListener() {
        return this;
    }

    @Override
    public ImageView getUpButton() {
        return upButton;
    }

    @Override
    public ImageView getLeftButton() {
        return leftButton;
    }

    @Override
    public ImageView getRightButton() {
        return rightButton;
    }

    @Override
    public FragmentCallBack getCallback() {
        return callback;
    }


    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public RelativeLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Reached through the IGetPositionMapListener returned by getPositionMapListener; it starts a
     * fresh map query.
     */
    @Override
    public void notifyGetMap() {
        cmdController.queryMap();
    }

    @Override
    public RelativeLayout getNoPositionView() {
        return noPositionView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                cmdController.queryMap();
                refreshLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initListeners and drops queued handler callbacks.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        cmdController.cancelPending();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment clears the moving flag, which ends any resend loop, and resets
            // the arrow images.
            cmdController.disableMoving();
            cmdController.highlightDirection(4);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing does the same as hiding: the resend loop ends and the arrows return to their
        // plain images.
        cmdController.disableMoving();
        cmdController.highlightDirection(4);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.foot_cmd_control:
                if(firstTouch) { cmdController.layoutArrows(container.getWidth(), container.getHeight()); firstTouch = false; }
                cmdController.handleTouch(event);
                break;
        }
        // Returning true consumes the whole gesture, so move and up events keep reaching
        // handleTouch.
        return true;
    }

    public void setCallback(FragmentCallBack callback) {
        this.callback = callback;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Intents without the "response" extra, or with another action, are ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (response != null) {
                if (String.valueOf(26).equals(intent.getAction())) {
                    Logger.error("hecp", "你好");
                    cmdController.handleResponse(response);
                }
            }
        }
    };

    @Override
    public void updatePositionList(List<RobotPositionBean> list){
        // The controller's loadFootPages reads this shared list, so the list must be refilled
        // before that call.
        ImageLoader.getInstance().robotPositions.clear();
        ImageLoader.getInstance().robotPositions.addAll(list);
        cmdController.loadFootPages();
    }

    @Override
    public void setPages(Fragment[] pages) {
        // The array is stored before setupPager runs, because its adapter reads the field on each
        // call.
        this.pages = pages;
        setupPager();
    }

    @Override
    public TextView getErrorText() {
        return errorText;
    }

    @Override
    public ViewPager getPager() {
        return pager;
    }
}
