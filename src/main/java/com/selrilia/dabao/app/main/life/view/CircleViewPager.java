/*
 * Shows one page per user in a ViewPager inside this FrameLayout, each page being that user's
 * robot image with the display name under it, scaled and faded by RotationPageTransformer.
 * setAdapter drives the whole flow: it copies the list, rebuilds pageViews so index i holds the
 * image for user i, notes which index matches the uid stored under choosen_robot_uid, then
 * attaches the adapter and jumps to that page. The adapter and page listener read the shared
 * userInfos, pageViews and pageCount fields, which only setAdapter fills.
 */
package com.selrilia.dabao.app.main.life.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.life.LifeUtil;
import com.selrilia.dabao.entity.UserInfo;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleViewPager extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    //数据集合
    private List<UserInfo> userInfos;
    //实际页面集合
    private List<ImageView> pageViews;
    //备用页面集合
    private List<ImageView> spareViews;
    //实际页面个数
    private int pageCount;
    private PreferenceHelper preferences;
    //记录当前选中机器人对应的序号
    private int selectedIndex;
    //分页滑动监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions run from 0 to getCount() - 1 and pageCount equals that count, so the
            // modulo leaves the index unchanged and marks the matching user's image as selected.
            pageViews.get(position % pageCount).setSelected(true);
        }
    };
    //分页适配器
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(context);
            // The ImageView comes from pageViews and is reused each time this page is
            // instantiated; a view can have only one parent, so it is detached from the frame of
            // an earlier instantiation before being added here.
            ImageView iv = pageViews.get(position % userInfos.size());
            ViewGroup parent = (ViewGroup) iv.getParent();
            if (parent != null) {
                parent.removeView(iv);
            }
            frameLayout.addView(iv);

            TextView tvName = new TextView(context);
            if (userInfos != null && position < userInfos.size()) {
                tvName.setText(LifeUtil.getUserDisplayName(userInfos.get(position)));
            }
            FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = ScreenUtils.dpToPx(10.0F);
            tvName.setTextColor(getResources().getColor(R.color.text_color));
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            frameLayout.addView(tvName, params);

            // The frame is returned as the page key, which isViewFromObject compares by identity
            // and destroyItem removes from the container.
            container.addView(frameLayout, 0);
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return userInfos.size();
        }
    };

    public CircleViewPager(Context context) {
        this(context, null);
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        preferences = PreferenceHelper.getInstance();

        initViews();
    }

    private void initViews() {
        // Inflation attaches R.layout.circle_viewpager to this FrameLayout; that layout must hold
        // a ViewPager with id viewpager.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.circle_viewpager, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        //添加数据的分页监听
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Creates the image for one user. Null entries get an empty placeholder image, so pages stay
     * aligned with users, and can never become the selected index.
     */
    private void addPageView(int position) {
        UserInfo userInfo = userInfos.get(position);
        if (userInfo != null) {
            ImageView ivRobot = new ImageView(getContext());
            Glide.with(context).load(Integer.valueOf(getRobotIconRes(userInfo.getType()))).into(ivRobot);
            ivRobot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //设置图片的内边衬
            ivRobot.setPadding(ScreenUtils.dpToPx(37), ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(37), ScreenUtils.dpToPx(16));
            ivRobot.setBackgroundResource(R.drawable.bg_life_robot_white);
            pageViews.add(ivRobot);

            //记录当前选中的机器人
            preferences.initPrefs(context);
            // Every non-null user is checked, so if several share the stored uid the last index
            // wins; with no match selectedIndex keeps whatever it already held, 0 on a new view.
            int currentRobotUid = preferences.getInt("choosen_robot_uid", -9999);
            if (currentRobotUid == userInfo.getUid()) {
                selectedIndex = position;
            }
        } else {
            pageViews.add(new ImageView(getContext()));
        }
    }

    private void resetPages() {
        pageCount = userInfos.size();

        if (spareViews == null) {
            spareViews = new ArrayList<>();
        }
        spareViews.clear();

        if (pageViews == null) {
            pageViews = new ArrayList<>();
        }
        pageViews.clear();
    }

    /**
     * 设置不同型号对应的底板图
     */
    public int getRobotIconRes(String robotType) {
        // Picks the image by the suffix of the type: for example "x_be" gives b_life_robot_icon,
        // "x_d" gives d_life_robot_icon, and null, empty or any other suffix falls back to
        // a_life_robot_icon.
        int robotIconResId = R.mipmap.a_life_robot_icon;
        if (!TextUtils.isEmpty(robotType)) {
            if (robotType.endsWith("_b") || robotType.endsWith("_be")) {
                robotIconResId = R.mipmap.b_life_robot_icon;
            } else if (robotType.endsWith("_d") || robotType.endsWith("_de")) {
                robotIconResId = R.mipmap.d_life_robot_icon;
            }
        }

        return robotIconResId;
    }

    public void setAdapter(List<UserInfo> userInfoList) {
        //复制集合
        if (userInfos != null) {
            userInfos.clear();
        }
        // The copy keeps the pages apart from later changes to the caller's list; clearing the old
        // copy first touches only this view's own list.
        userInfos = new ArrayList<>();
        for (int i = 0; i < userInfoList.size(); i++) {
            userInfos.add(userInfoList.get(i));
        }

        //重置数据
        resetPages();

        //添加页面
        for (int i = 0; i < userInfos.size(); i++) {
            addPageView(i);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new RotationPageTransformer(true));
        // Keeps up to 3 pages on each side of the current one attached, so nearby pages are not
        // destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        // getWidth() is 0 until the pager has been laid out, so the margin is 0 then; at an 800 px
        // width it is 100 px.
        viewPager.setPageMargin(viewPager.getWidth() / 8);
        pagerAdapter.notifyDataSetChanged();

        // selectedIndex was set by addPageView during this call when the stored uid matched a
        // user.
        viewPager.setCurrentItem(selectedIndex);
    }

    public void setCurrentPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

}
