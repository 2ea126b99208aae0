/*
 * Shows an alarm's picture files as a swipeable pager with an "n/total" counter. createArguments
 * packs the device id and file list into a bundle, and lazyLoad unpacks it, sizes an ImageView
 * cache to the list and attaches the adapter. The adapter creates one ImageView per position on
 * first use and keeps it for later passes, loading each file through ImageLoader with a cache tag
 * that onDestroy clears again. onPageSelected keeps the counter in step with the visible page.
 */
package com.selrilia.dabao.app.main.message.alarm.picture;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmPictureFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private TextView countText;
    private List<AlarmFileInfo> files;
    private int deviceId;
    private ImageView[] imageViews;

    /**
     * The cast needs the list to be an ArrayList or it throws ClassCastException; the presenter's
     * lists meet this.
     */
    public static Bundle createArguments(int deviceId, List<AlarmFileInfo> files) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_id", deviceId);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) files);
        return bundle;
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The array entry survives destroyItem, so a page swiped back into range reuses its
            // ImageView and only loads the image again.
            ImageView view = imageViews[position];
            if (view == null) {
                view = createPageView();
                imageViews[position] = view;
            }
            AlarmFileInfo info = files.get(position);
            if (info != null) {
                // The tag is the class name, the same string onDestroy passes to clearImageCache.
                view.setTag(R.id.image_cache_key, AlarmPictureFragment.class.getName());
                ImageLoader.loadFile(AlarmPictureFragment.this, deviceId, info.getFileName(), info.getFileId(),
                        FileInfo.FILE_TYPE_RECORD, R.mipmap.icon_chat_default_image, view);
            }
            // A reused view may still be attached to a parent, so it is detached first; adding a
            // view that already has a parent would throw.
            if (view.getParent() == null) {
                container.addView(view, 0);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the array keeps it for the next instantiateItem at this
            // position.
            container.removeView(imageViews[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Zero pages while files is still null, i.e. before lazyLoad has read the arguments.
            return files != null ? files.size() : 0;
        }
    };

    private ImageView createPageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_alarm_picture, container, false);
        pager = (ViewPager) view.findViewById(R.id.alarm_picture_vp);
        countText = (TextView) view.findViewById(R.id.alarm_picture_count_tv);
        return view;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void lazyLoad() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getInt("dev_id");
            files = bundle.getParcelableArrayList("list");
        }
        if (files == null || files.isEmpty()) {
            pager.setBackground(getResources().getDrawable(R.mipmap.default_icon));
        } else {
            // The array length must match files.size(), because instantiateItem indexes it by page
            // position.
            imageViews = new ImageView[files.size()];
            pager.setAdapter(adapter);
        }
        if (files != null && !files.isEmpty()) {
            // The counter starts at the first page, e.g. three files show "1/3".
            countText.setText(String.format(Locale.getDefault(), "%d/%d", 1, files.size()));
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Positions are zero-based, so with three files the last page (pos 2) shows "3/3".
        countText.setText(String.format(Locale.getDefault(), "%d/%d", pos + 1, files.size()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DabaoHelper.clearImageCache(AlarmPictureFragment.class.getName());
    }
}
