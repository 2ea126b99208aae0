/*
 * Shows device images in a three-column grid for picking up to a maximum count, then returns the
 * chosen paths plus a full-image flag to the caller through setResult. Callers enter through
 * start. initData builds the PictureAdapter and asks for storage permission, and that grant loads
 * MediaStore images into the adapter. The first grid cell is a camera entry: tapping it requests
 * camera permission and launches the capture app, and the captured file's path alone becomes the
 * result. PictureAdapter owns the selection list; the activity reads it on finish and updates the
 * counter label through the selection listener.
 */
package com.selrilia.dabao.app.common.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.entity.Picture;
import com.selrilia.dabao.manager.SpaceItemDecoration;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片选择页
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = PictureActivity.class.getSimpleName();
    private TextView finishTextView;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    private LinearLayout fullImageLayout;
    private List<Picture> pictures;
    /**
     * Paths of the loaded images in grid order without the camera cell, so a preview index is the
     * grid position minus one.
     */
    private List<Object> previewPaths;
    /**
     * Upper bound on selections, taken from the max_count extra with a default of 9.
     */
    private int maxCount;
    private Uri cameraUri;
    /**
     * File the capture app writes to, read back in onActivityResult.
     */
    private String cameraFilePath;

    private BaseListAdapter.OnItemClickListener<Picture> itemClickListener = new BaseListAdapter.OnItemClickListener<Picture>() {
        @Override
        public void onItemClick(View view, int position, Picture picture) {
            // Position 0 is the camera placeholder added by loadPictures. It opens the camera only
            // while fewer than maxCount images are selected; for example, with maxCount 9 and 9
            // selected it shows a toast instead.
            if (position == 0) {
                List<String> selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths != null && selectedPaths.size() >= maxCount) {
                    PictureActivity.this.showToast(String.format(Locale.getDefault(), getString(R.string.qh_select_only), maxCount));
                } else {
                    requestCamera();
                }
            } else {
                // Grid position 3 maps to preview index 2 because previewPaths has no camera
                // entry.
                PictureBrowseActivity.start(PictureActivity.this, previewPaths, position - 1, R.mipmap.icon_chat_default_image);
            }
        }
    };

    private PictureAdapter.SelectionListener selectionListener = new PictureAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(View view, int selectedCount) {
            // Zero selected shows the plain finish label; otherwise, for example, 3 of 9 reads
            // "3/9  " followed by the label.
            if (selectedCount == 0) {
                finishTextView.setText(R.string.qh_finish);
            } else {
                finishTextView.setText(String.format(Locale.getDefault(), "%d/%d  %s", selectedCount, maxCount, getString(R.string.qh_finish)));
            }
        }
    };

    /**
     * 启动图片选择页
     * @param activity activity
     * @param oldList 原来选中的图片列表，可以为空，如果size大于可选择的最大数量，则不生效
     * @param maxCount 最多可选择的图片数量
     * @param requestCode 请求码
     */
    public static void start(Activity activity, List<String> oldList, int maxCount, int requestCode) {
        // If the old list already exceeds maxCount, nothing is launched and the caller gets no
        // result.
        if (oldList == null || oldList.size() <= maxCount) {
            Intent intent = new Intent(activity, PictureActivity.class);
            intent.putExtra("max_count", maxCount);
            if (oldList != null) {
                // The cast requires oldList to be an ArrayList at runtime.
                intent.putStringArrayListExtra("select_list", (ArrayList<String>) oldList);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void saveData(Bundle args) {
        // Saves the pending camera output path so that onActivityResult can still find it if the
        // activity is recreated while the camera app is open.
        args.putString("camera_file_path", cameraFilePath);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        }
        setHeaderTitleRes(R.string.qh_pictures);
        finishTextView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_count", 9);
        List<String> selectPaths = intent.getStringArrayListExtra("select_list");
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(2.0F)));
        // pictures is still unset here, and the grid fills only when onStoragePermissionGranted
        // calls setData, so the adapter must exist before the permission step below.
        adapter = new PictureAdapter(this, pictures, selectPaths, maxCount);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setSelectionListener(selectionListener);
        // The counter mirrors the preselected list so the label is correct before any tap.
        if (selectPaths != null && selectPaths.size() > 0) {
            finishTextView.setText(String.format(Locale.getDefault(), "%d/%d  %s", selectPaths.size(), maxCount, getString(R.string.qh_finish)));
        } else {
            finishTextView.setText(R.string.qh_finish);
        }
        // From Android 6.0, reading storage is a runtime permission; on older versions it is
        // granted at install, so images load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 10005, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            onStoragePermissionGranted();
        }
    }

    @Override
    protected void initVariables() {
        // initData and initViews use these views, so these lookups must run before them.
        setContentView(R.layout.activity_picture);
        finishTextView = (TextView) findViewById(R.id.picture_finish_tv);
        recyclerView = (RecyclerView) findViewById(R.id.picture_recycler);
        fullImageLayout = (LinearLayout) findViewById(R.id.picture_full_image_layout);
    }

    @Override
    protected void initViews() {
        finishTextView.setOnClickListener(this);
        fullImageLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @PermissionGrant(10005)
    public void onStoragePermissionGranted() {
        pictures = loadPictures();
        adapter.setData(pictures);
    }

    @PermissionDenied(10005)
    public void onSdCardPermissionDenied() {
        showErrorResId(R.string.qh_no_sd_card_permission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                // Only a successful capture is handled; a cancelled camera leaves the picker open.
                if (resultCode == RESULT_OK) {
                    // The scan broadcast adds the new photo to MediaStore so later queries can see
                    // it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraFilePath)));
                    sendBroadcast(intent);
                    Intent resultIntent = new Intent();
                    List<String> cameraPaths = new ArrayList<>();
                    cameraPaths.add(cameraFilePath);
                    // The result carries only the captured photo and full_image false, regardless
                    // of any grid selection.
                    resultIntent.putStringArrayListExtra("select_list", (ArrayList<String>) cameraPaths);
                    resultIntent.putExtra("full_image", false);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.picture_finish_tv) {
            Logger.logInfo(TAG, "完成");
            Intent intent = new Intent();
            // full_image reflects the toggled selected state of the original-image row.
            intent.putExtra("full_image", fullImageLayout.isSelected());
            // The adapter's live list is returned, holding the preselected paths as changed by
            // taps; the cast relies on it being an ArrayList.
            intent.putStringArrayListExtra("select_list", (ArrayList<String>) adapter.getSelectedPaths());
            setResult(RESULT_OK, intent);
            finish();
        } else if (viewId == R.id.picture_full_image_layout) { // 原图
            // Each tap flips the selected state that the finish button reads.
            view.setSelected(!view.isSelected());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result by request code to the annotated grant or denied method
        // in this class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 请求拍照功能
     */
    private void requestCamera() {
        // The camera is a runtime permission from Android 6.0; older versions launch directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 10001, Manifest.permission.CAMERA);
        } else {
            startCamera();
        }
    }

    @PermissionDenied(10001)
    public void onCameraPermissionDenied() {
        showErrorResId(R.string.qh_no_camera_permission);
    }

    /**
     * 开启照相机指定选定的图片
     */
    @PermissionGrant(10001)
    public void onCameraPermissionGranted() {
        startCamera();
    }

    private void startCamera() {
        // A null file shows an error instead of launching the camera.
        File file = FileUtils.createDefaultPictureFile();
        if (file == null) {
            showErrorResId(R.string.qh_not_empty);
        } else {
            cameraFilePath = file.getPath();
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 24) {
                cameraUri = FileProvider.getUriForFile(this, "com.selrilia.dabao.fileprovider", file);
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraUri = Uri.fromFile(file);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the capture app write the full image to cameraFilePath instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            intent.putExtra("orientation", 0);
            // The result comes back in onActivityResult under the same code 10001.
            startActivityForResult(intent, 10001);
        }
    }

    private List<Picture> loadPictures() {
        // Builds the grid list: a placeholder entry first, then every image over 10000 bytes,
        // newest modified first, with previewPaths gaining each kept path in the same order.
        List<Picture> pictures = new ArrayList<>();
        // 第一张放拍照按钮
        pictures.add(new Picture("camera", "", 0, 0, 0));
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.Thumbnails.WIDTH, MediaStore.Images.Thumbnails.HEIGHT, MediaStore.Images.Media.DATA};
        // Sorting by DATE_MODIFIED descending puts recent photos first.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor returns null rather than the list holding only the placeholder.
        if (cursor == null) {
            return null;
        }
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
        int wColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.WIDTH);
        int hColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.HEIGHT);
        while (cursor.moveToNext()) {
            String id = cursor.getString(idColumn);
            String data = cursor.getString(dataColumn);
            String displayName = cursor.getString(displayNameColumn);
            long size = cursor.getLong(sizeColumn);
            int width = cursor.getInt(wColumn);
            int height = cursor.getInt(hColumn);
            // Images of 10000 bytes or less are skipped in both the grid and previewPaths, which
            // keeps the two lists aligned.
            if (size > 10000) {
                Logger.logInfo(TAG, "id=" + id + ",data=" + data + ",display_name=" + displayName + ",size=" + size + ",w=" + width + ",h=" + height);
                Picture picture = new Picture(displayName, data, size, width, height);
                pictures.add(picture);
                // previewPaths is created on the first kept image; later loads append to the same
                // list.
                if (previewPaths == null) {
                    previewPaths = new ArrayList<>();
                }
                previewPaths.add(data);
            }
        }
        cursor.close();
        return pictures;
    }
}
