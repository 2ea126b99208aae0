/*
 * Full-screen pager that browses a list of pictures handed over through a static field rather than
 * through the intent. The launchers store the list and pass only the start index and a default
 * image resource as extras. initData builds a PictureAdapter over that list, and the page listener
 * keeps currentIndex and the "n/total" counter in step. Saving is delegated to PictureSaver, which
 * calls back through PictureBrowseView for the current item and the pager view, and the shared
 * list is cleared in onDestroy.
 */
package com.selrilia.dabao.app.common.picture.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.view.ViewPagerFixed;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：照片浏览
 */
public class PictureBrowseActivity extends BaseActivity implements View.OnClickListener, PictureBrowseView {

    private int currentIndex; // 当前位置

    // 内部变量
    public static List<Object> pictures;

    /**
     * 浏览单张图片
     *
     * @param context            上下文
     * @param picture            图片
     * @param defaultImageResIconRes 默认图片
     */
    public static void startSingle(Context context, Object picture, int defaultImageResIconRes) {
        // A null picture launches nothing.
        if (picture != null) {
            List<Object> pictures = new ArrayList<>();
            pictures.add(picture);
            startList(context, pictures, defaultImageResIconRes);
        }
    }

    /**
     * 浏览多张图片
     *
     * @param context            上下文
     * @param pictures           图片
     * @param defaultImageResIconRes 默认图片
     */
    public static void startList(Context context, List<Object> pictures, int defaultImageResIconRes) {
        start(context, pictures, 0, defaultImageResIconRes);
    }

    /**
     * 浏览多张图片
     *
     * @param context  上下文
     * @param pictures 图片
     * @param current  当前
     */
    public static void start(Context context, List<Object> pictures, int current, int defaultImageResIconRes) {
        // A null list launches nothing; otherwise the list is stored before the activity starts so
        // that initData can read it.
        if (pictures != null) {
            PictureBrowseActivity.pictures = pictures;

            Intent intent = new Intent(context, PictureBrowseActivity.class);
            intent.putExtra("current", current);
            intent.putExtra("default_res", defaultImageResIconRes);
            context.startActivity(intent);
        }
    }

    private ViewPagerFixed viewPager;
    private TextView        countView;
    private TextView        saveView;

    private PictureSaver    saver;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentIndex current so a save acts on the visible page. The counter is
            // one-based, so position 2 of 5 shows "3/5".
            currentIndex = position;
            countView.setText(String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, getPictureCount()));
        }
    };

    private int getPictureCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public View getViewPager() {
        return viewPager;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("current", 0);
        // Falls back to the chat default image when the launcher gave no resource.
        int defaultImageRes = intent.getIntExtra("default_res", com.selrilia.dabao.R.mipmap.icon_chat_default_image);

        PictureAdapter adapter = new PictureAdapter(this, pictures, defaultImageRes);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(ScreenUtils.dpToPx((float) 16));
        viewPager.setCurrentItem(currentIndex);
        // The counter is written directly for the starting page so it shows before any swipe.
        countView.setText(String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, getPictureCount()));

        saver = new PictureSaver(this, this);
    }

    @Override
    public Object getCurrentItem() {
        // Relies on pictures still being set and on currentIndex lying within it.
        return pictures.get(currentIndex);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        // requestWindowFeature has to come before setContentView, and the views looked up here are
        // used by initViews and initData, so this step must run first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_browse);
        viewPager = findViewById(R.id.picture_browse_viewpager);
        countView = findViewById(R.id.picture_browse_count_tv);
        saveView = findViewById(R.id.picture_browse_save_tv);
    }

    @Override
    protected void initViews() {
        viewPager.addOnPageChangeListener(pageListener);
        saveView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_browse_save_tv:
                // Saving is skipped once the shared list has been cleared.
                if (pictures != null) {
                    saver.save();
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        saver.onDestroy();
        // After this, getPictureCount returns 0 and the save button does nothing.
        pictures = null;
        super.onDestroy();
    }
}
