/*
 * Lets the user pick one image from the device's media store and returns its path to the activity
 * that started it. The presenter queries images off the main thread and passes them to
 * showPhotoList, which fills a list that this activity shares with the adapter. Taps come back
 * from the adapter through selectPhoto and previewPhoto, which keep at most one item checked and
 * record it in selectedPosition. The confirm button hands over to the presenter, which reads the
 * shared list and position through the view interface to check the file and set the result.
 */
package com.selrilia.dabao.app.main.me.myinfo.choosephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.manager.SpaceItemDecoration;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>Title: PhotoChooseActivity</p>
 * <p>Description: 本地相册</p>
 */

public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener, PhotoChooseView, PhotoChooseAdapter.OnPhotoActionListener {
    private RecyclerView photoListView;
    private View nullPhotoView;

    private ImageView backImageView;
    private TextView saveButton;
    private TextView titleView;


    private PhotoChooseAdapter adapter;
    private PhotoChoosePresenter presenter;
    private ArrayList<ScreenShot> photoList;

    /**
     * Index of the single checked item in photoList, or -1 when nothing is checked; the presenter
     * also reads and resets it through the view interface.
     */
    private int selectedPosition = -1;

    /**
     * Opens the picker for a result with request code 9050. On success the returned intent carries
     * the chosen path in the "filepath" extra, which the presenter sets.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoChooseActivity.class);
        activity.startActivityForResult(intent, 9050);
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    /**
     * Relies on initVariables having already bound titleView, saveButton and photoListView. A
     * non-empty "title" extra replaces the default title.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.local_photos);
        }
        titleView.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.sure);
        photoList = new ArrayList<>();

        // The adapter keeps this same ArrayList instance, so the clear, add and remove calls made
        // here are what it displays once it is notified.
        adapter = new PhotoChooseAdapter(this, photoList);
        // Tags loaded thumbnails with the class name, which is the same key onDestroy passes to
        // DabaoHelper.clearImageCache.
        adapter.setCacheKey(PhotoChooseActivity.class.getName());
        adapter.setListener(this);

        photoListView.setLayoutManager(new GridLayoutManager(this, 3));
        photoListView.setAdapter(adapter);
        photoListView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(2.0F)));

        presenter = new PhotoChoosePresenter(this, this);
        presenter.loadPhotos();
    }

    /**
     * A null list leaves the current contents untouched. An empty list shows the placeholder view
     * and hides the grid.
     */
    @Override
    public void showPhotoList(ArrayList<ScreenShot> list) {
        if (list != null) {
            photoList.clear();
            photoList.addAll(list);
            adapter.notifyDataSetChanged();
            nullPhotoView.setVisibility(photoList.size() == 0 ? View.VISIBLE : View.GONE);
            photoListView.setVisibility(photoList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public ArrayList<ScreenShot> getPhotoList() {
        return photoList;
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }


    /**
     * Pauses Glide requests while the grid is dragged or flung and resumes them when it settles.
     * It does nothing once the activity is finishing or destroyed.
     */
    private class PhotoScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // 0: scrolling has stopped, resume image loading
            if (newState == 0) {
                Glide.with(PhotoChooseActivity.this).resumeRequests();
            } else {
                Glide.with(PhotoChooseActivity.this).pauseRequests();
            }
        }
    }


    /**
     * Returns true when the item at position ends up checked. For example, with item 2 checked,
     * tapping item 5 whose file exists unchecks 2, checks 5 and returns true. Tapping 5 again
     * returns true with no change, so an item cannot be unchecked this way.
     */
    @Override
    public boolean selectPhoto(int position) {
        boolean enable = false;
        if (selectedPosition == position) {
            enable = true;
        } else {
            if (selectedPosition != -1) {
                //取消选中上一个item
                photoList.get(selectedPosition).setChecked(0);
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = -1;
            }

            // The previous selection has already been cleared at this point, so a missing file
            // leaves nothing checked. The item is dropped from the list and false is returned.
            if (!new File(photoList.get(position).getFilePath()).exists()) {
                //文件不存在
                photoList.remove(position);
                adapter.notifyItemRemoved(position);

                enable = false;
                deliver(getString(R.string.file_not_found));
            } else {
                //选中此item
                selectedPosition = position;
                photoList.get(selectedPosition).setChecked(1);
                adapter.notifyItemChanged(selectedPosition);
                Logger.error(null, "mDataList.get(position).getFilePath()=" + photoList.get(position).getFilePath());

                enable = true;
            }
        }

        return enable;
    }

    /**
     * Opens the full-size view only after selectPhoto succeeds. Previewing therefore also checks
     * the photo, and a missing file is removed instead of opened.
     */
    @Override
    public void previewPhoto(int position) {
        if (selectPhoto(position)) {
            PictureDetailActivity.startPath(this, photoList.get(position).getFilePath());
        }
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_photochoose);
        photoListView = (RecyclerView) findViewById(R.id.photo_list_view);
        nullPhotoView = findViewById(R.id.photo_null);

        backImageView = (ImageView) findViewById(R.id.header_back_iv);
        saveButton = (TextView) findViewById(R.id.save_btn);
        titleView = (TextView) findViewById(R.id.header_title_tv);
    }

    @Override
    protected void initViews() {
        photoListView.addOnScrollListener(new PhotoScrollListener());
        backImageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Back closes without setting a result. Confirm defers to the presenter, which finishes the
     * activity only when the selection passes its checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.save_btn:
                presenter.confirmSelection();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DabaoHelper.clearImageCache(PhotoChooseActivity.class.getName());
    }
}
