/*
 * Hosts the hand control screen: two vertical control sliders, one per hand, and a pager of hand
 * action pages. On lazy load it sizes both sliders, fixes which hand each one drives, and creates
 * the presenter. The presenter's init builds the pages and passes them back through setHandPages.
 * Slider gestures go to the presenter as up, down and stop commands, and pausing or hiding the
 * fragment clears the presenter's moving flags so its repeat loops end.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

public class HandCmdFragment extends BaseFragment implements HandControlView.HandGestureListener,HandCmdView {


    private HandControlView leftHandView;
    private HandControlView rightHandView;

    private ViewPager viewPager;

    private HandCmdPresenter presenter;

    private FragmentCallBack callBack;



    /**
     * Set only through setHandPages, and the adapter reads it on every call.
     */
    private Fragment[] handPages;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_hand_cmd, null);
        leftHandView = (HandControlView) view.findViewById(R.id.control_view_left);
        rightHandView = (HandControlView) view.findViewById(R.id.control_view_right);
        viewPager = (ViewPager) view.findViewById(R.id.hand_viewpager_id);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        leftHandView.setHandGesture(this);
        rightHandView.setHandGesture(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    protected void lazyLoad() {
        // Bar width is set before pole scale because setPoleScale derives the pole offset from the
        // current bar width.
        leftHandView.setBarWidth(ScreenUtils.dpToPx(30));
        leftHandView.setPoleScale(1f);
        leftHandView.setHandDirection(HandControlView.LEFT_HAND);

        rightHandView.setBarWidth(ScreenUtils.dpToPx(30));
        rightHandView.setPoleScale(1f);
        rightHandView.setHandDirection(HandControlView.RIGHT_HAND);

        // The callback must already be set here, because the presenter copies it into each page as
        // it builds them.
        presenter = new HandCmdPresenter(getActivity(),this);
        presenter.init();

    }



    /**
     * Called each time pages are set, so a new adapter replaces any earlier one. The limit of 2
     * keeps up to two pages on each side of the current one alive.
     */
    private void setupViewPager() {
        Logger.error(null, "mHandPages size=" + handPages.length);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        FragmentPagerAdapter viewPageAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                Logger.error(null, "mHandPages=" + handPages +"，mHandPages[position]="+handPages[position]);
                return handPages == null ? null : handPages[position];
            }

            @Override
            public int getCount() {
                return handPages == null ? 0 : handPages.length;
            }
        };
        viewPager.setAdapter(viewPageAdapter);
    }


    @Override
    public void onHandUp(boolean isLeft) {
        Logger.error(null, "handup");
        // The slider reports this once per entry into its upper zone, not on every move event.
        presenter.startHandUp(isLeft);
    }

    @Override
    public void setHandPages(Fragment[] fragments) {
        this.handPages = fragments;
        setupViewPager();
    }

    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }



    @Override
    public void onHandDown(boolean isLeft) {
        Logger.error(null, "handDown");
        presenter.startHandDown(isLeft);
    }

    @Override
    public void onHandStop(boolean isLeft) {
        Logger.error(null, "handStop");
        presenter.stopHand(isLeft);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled after super.onDestroy, so the sliders must not draw or be rescaled afterwards.
        leftHandView.recycleBitmaps();
        rightHandView.recycleBitmaps();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only clears the moving flags; unlike onHandStop, no stop command is sent.
        if (hidden) presenter.stopMoving();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stopMoving();
    }
}
