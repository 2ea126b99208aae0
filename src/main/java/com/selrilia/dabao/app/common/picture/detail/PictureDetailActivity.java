/*
 * Full-screen viewer that shows either one image from a path or a swipeable set of screenshots.
 * startAvatar and startPath put a file path in the intent, and initData loads it into a single
 * ZoomImageView. startMulti passes a ScreenShot list, which PictureDetailPresenter reads back and
 * hands over through setCurrentIndex and then setShots, and setShots builds the pager. Both modes
 * load images with Glide through loadImage, which toggles the progress bar and, for screenshots,
 * the play button that opens a recording; any tap on an image closes the activity.
 */
package com.selrilia.dabao.app.common.picture.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.myphoto.recordplayback.RecordPlayBackActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.manager.GlideManagerProvider;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.view.ZoomImageView;

import java.util.ArrayList;

/**
 * 描述：照片详情页
 */
public class PictureDetailActivity extends BaseActivity implements PictureDetailView,
        ZoomImageView.OnPhotoTapListener, ZoomImageView.OnViewTapListener {

    private ZoomImageView imageView;
    private ProgressBar   progressBar;

    private ViewPager viewPager;

    /**
     * Image path for single mode; loadImage uses it only when no screenshot is given.
     */
    private String path;
    /**
     * Backing list for the pager in multi mode; it is created in initData before the presenter
     * fills it.
     */
    private ArrayList<ScreenShot> shots;
    /**
     * Start page for the pager; it must be set before setShots because setupPager reads it.
     */
    private int     currentIndex;

    /**
     * Chooses the avatar default over the chat default when a load fails.
     */
    private boolean isAvatar = false;

    /**
     * 启动多图片显示
     *
     * @param activity     Activity
     * @param shotArrayList 屏幕截图请求
     * @param current      显示第几页
     */
    public static void startMulti(Activity activity, ArrayList<ScreenShot> shotArrayList, int current) {
        // The "mutilshow" extra is what switches initData into multi mode; the list travels as a
        // parcelable extra under "shotlist".
        Intent intent = new Intent(activity, PictureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("shotlist", shotArrayList);
        intent.putExtras(bundle);
        intent.putExtra("currentindex", current);
        intent.putExtra("mutilshow", 1);
        activity.startActivity(intent);
    }

    /**
     * 启动头像
     *
     * @param context  Context
     * @param avatarId 头像
     */
    public static void startAvatar(Context context, long avatarId) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        // The avatar id is resolved to a file path here, so the activity itself only ever sees a
        // path.
        intent.putExtra("path", FilePathUtil.getAvatarPath(context, avatarId));
        intent.putExtra("isavantar", true);
        context.startActivity(intent);
    }

    /**
     * 启动图片路径
     *
     * @param context   Context
     * @param imagePath 图片路径
     */
    public static void startPath(Context context, String imagePath) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        intent.putExtra("path", imagePath);
        context.startActivity(intent);
    }

    /**
     * Single mode passes null for playButton and shot; multi mode passes the page's own views and
     * its screenshot.
     */
    private void loadImage(final ProgressBar bar, final ImageView image, final ImageButton playButton, final ScreenShot shot) {
        bar.setVisibility(View.VISIBLE);
        GlideManagerProvider.with(this)
                .load(shot == null ? path : shot.getFilePath())
                .signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Sets the fallback image directly as well as through error(); returning
                        // false still lets Glide apply its own failure handling.
                        image.setImageResource(isAvatar ? R.mipmap.avatar_default_icon : R.mipmap.icon_chat_default_image);
                        bar.setVisibility(View.GONE);
                        if (playButton != null && shot != null) {
                            // The play button shows only for screenshots whose hasRecord is 1;
                            // other screenshots keep it invisible.
                            playButton.setVisibility(shot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        bar.setVisibility(View.GONE);
                        if (playButton != null && shot != null) {
                            playButton.setVisibility(shot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                        }
                        return false;
                    }
                })
                .error(isAvatar ? R.mipmap.avatar_default_icon : R.mipmap.icon_chat_default_image)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(image);
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isAvatar = getIntent().getBooleanExtra("isavantar", false);
        // Multi mode is chosen only when the "mutilshow" extra is 1; otherwise the "path" extra is
        // loaded.
        boolean isMultiShow = getIntent().getIntExtra("mutilshow", 0) == 1;
        if (isMultiShow) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            viewPager.setVisibility(View.VISIBLE);
            // The list must exist before the presenter calls setShots, which clears and refills
            // it.
            shots = new ArrayList<>();
            PictureDetailPresenter mPictureDetailPresenter = new PictureDetailPresenter(this, this);
            mPictureDetailPresenter.loadFromIntent(getIntent());
        } else {
            imageView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            path = getIntent().getStringExtra("path");
            loadImage(progressBar, imageView, null, null);
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    private View createPageView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_detail_item, null);
        // The position tag lets destroyItem find this page again with findViewWithTag.
        view.setTag(position);
        final ZoomImageView zoomImage = view.findViewById(R.id.zoomiamge_id);
        zoomImage.setMaxScale(6);
        zoomImage.setOnPhotoTapListener(this);
        zoomImage.setOnViewTapListener(this);
        ProgressBar progressBar = view.findViewById(R.id.progressbar_id);
        ImageButton playBtn = view.findViewById(R.id.play_btn);
        // Each page's button captures its position so it opens the recording of that screenshot.
        playBtn.setOnClickListener(new PlayClickListener(position));
        ScreenShot shot = shots.get(position);
        loadImage(progressBar, zoomImage, playBtn, shot);
        return view;
    }

    private void setupPager() {
        // Pages are created on demand and removed by tag rather than by the object passed to
        // destroyItem; isViewFromObject holds because instantiateItem returns the page view
        // itself.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Logger.error(null, "instantiateItem=" + position);
                View view = createPageView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Logger.error(null, "destroyItem=" + position);
                container.removeView(container.findViewWithTag(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return shots.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Uses the index the presenter set before calling setShots.
        viewPager.setCurrentItem(currentIndex);
    }

    private class PlayClickListener implements View.OnClickListener {
        private int position;

        public PlayClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Logger.error("hecp", "position=" + position);
            Intent intent = new Intent(PictureDetailActivity.this, RecordPlayBackActivity.class);
            Bundle bundle = new Bundle();
            // The whole ScreenShot is passed as a parcelable under "video_record".
            bundle.putParcelable("video_record", shots.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    @Override
    public void setShots(ArrayList<ScreenShot> shotArray) {
        // A null array leaves the pager unset; otherwise the list is replaced and a new adapter is
        // installed.
        if (shotArray != null) {
            Logger.error(null, "相册列表 size=" + shotArray.size());
            shots.clear();
            shots.addAll(shotArray);
            setupPager();
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        // requestWindowFeature must come before setContentView, and the views found here are used
        // by initViews and initData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_detail);
        imageView = findViewById(R.id.picture_detail_iv);
        imageView.setMaxScale(6);
        progressBar = findViewById(R.id.picture_detail_pb);
        viewPager = findViewById(R.id.photo_viewpager);
    }

    @Override
    protected void initViews() {
        imageView.setOnPhotoTapListener(this);
        imageView.setOnViewTapListener(this);
    }

    @Override
    protected void initListeners() {

    }
}
