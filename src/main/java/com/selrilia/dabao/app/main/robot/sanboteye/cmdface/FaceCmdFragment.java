/*
 * Fragment that shows the face command pages in a ViewPager, with a grid of indicator dots beneath
 * it. createView finds the pager and the grid, and lazyLoad then builds the dot list and its
 * adapter and starts a FaceCmdPresenter. The presenter synchronously calls back setFragments,
 * setIndicators and refreshIndicators. The indicators list is shared by reference with
 * indicatorAdapter, so updates change its contents in place and then notify the adapter. Selecting
 * a page moves the highlighted dot.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.IndicatorBean;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;

public class FaceCmdFragment extends BaseFragment implements ViewPager.OnPageChangeListener, FaceCmdView {
    private ViewPager viewPager;
    private Fragment[] fragments;

    /**
     * Created in lazyLoad and passed to indicatorAdapter, which reads this same list object, so it
     * must never be reassigned.
     */
    private ArrayList<IndicatorBean> indicators;
    private FaceIndicatorAdapter indicatorAdapter;
    private FragmentCallBack callBack;
    private GridView indicatorGrid;

    private void initPager() {
        Logger.error(null, "mImojiPages size=" + fragments.length);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive rather than destroying them
        // as the user swipes.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the pages are nested inside this fragment;
        // getCount reports 0 pages while the array is null.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Logger.error(null, "mImojiPages=" + fragments + "，mImojiPages[position]="
                        + fragments[position]);
                return fragments != null ? fragments[position] : null;
            }

            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_face_cmd, null);

        viewPager = (ViewPager) view.findViewById(R.id.imoji_viewpager_id);
        indicatorGrid = (GridView) view.findViewById(R.id.indicator_gridview);

        return view;
    }

    @Override
    protected void initData(Bundle arguments) {

    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setIndicators(ArrayList<IndicatorBean> list) {
        if (list != null) {
            // Clears and refills the list rather than replacing it, so the adapter keeps seeing
            // the same list; a null argument leaves the current dots. Redrawing is left to
            // refreshIndicators.
            indicators.clear();
            indicators.addAll(list);
        }
    }

    @Override
    public void setFragments(Fragment[] fragments) {
        // Each call builds a new pager adapter from the given array.
        this.fragments = fragments;
        initPager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.error(null, "position=" + position);
        // Only the dot at the selected index is flagged; for example, selecting position 1 of
        // three pages gives false, true, false.
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).isSelected = i == position;
        }
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void saveData(Bundle arguments) {

    }

    @Override
    protected void initViews() {
        // Registers this fragment so that page changes reach onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void deliver(String result) {
        super.showMessage(result);
    }

    @Override
    protected void lazyLoad() {
        // The list and its adapter must exist before presenter.start(), because start calls
        // setIndicators and refreshIndicators synchronously and both use them.
        indicators = new ArrayList<>();
        indicatorAdapter = new FaceIndicatorAdapter(indicators, getActivity());
        indicatorGrid.setAdapter(indicatorAdapter);

        FaceCmdPresenter presenter = new FaceCmdPresenter(this, getActivity());
        presenter.start();
    }

    @Override
    public FragmentCallBack getCallBack() {
        // Returns whatever setCallBack stored; the presenter hands it on to every page fragment it
        // creates.
        return callBack;
    }

    @Override
    public void refreshIndicators() {
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public GridView getIndicatorGrid() {
        return indicatorGrid;
    }
}
