/*
 * Lets the user pick a file from external storage and returns its path to the caller. initData
 * sets up the list and presenter, then asks for read-storage permission on Android 6.0 and later,
 * or proceeds directly on older versions; once permission is granted, the storage root is loaded.
 * Tapping a folder opens it, back goes up a level until the root, and tapping an acceptable file
 * finishes with RESULT_OK and its path under the extra "path".
 */
package com.selrilia.dabao.app.common.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.base.BaseListAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.veldevel.lib.util.FileUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.List;

public class FileSystemActivity extends BaseActivity implements FileSystemView {
    private RecyclerView fileListView;

    private FileBrowserPresenter presenter;
    private FileAdapter adapter;
    private BaseListAdapter.OnItemClickListener<File> itemClickListener = new BaseListAdapter.OnItemClickListener<File>() {
        @Override
        public void onItemClick(View view, int position, File file) {
            // Checks run in order: null, directory, missing or empty, then the size limit of 300 *
            // 1024 * 1024 = 314,572,800 bytes; only a file passing all of them is returned.
            if (file == null) {
                showTipResId(R.string.qh_the_file_is_empty);
            } else if (file.isDirectory()) {
                presenter.loadDirectory(file.getPath());
            } else if (!file.exists() || file.length() == 0) {
                showTipResId(R.string.qh_the_file_is_empty);
            } else if (file.length() > 300 * 1024 * 1024) {
                // Files over 300 MB are rejected
                showTipResId(R.string.qh_the_file_is_too_big);
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", file.getPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FileSystemActivity.class), requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_file_explorer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fileListView.setLayoutManager(layoutManager);
        fileListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The presenter must exist before the permission step, because a grant, or the direct call
        // on older versions, loads the storage root through it.
        presenter = new FileBrowserPresenter(this, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 1, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            onStoragePermissionGranted();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_file_system);

        fileListView = (RecyclerView) findViewById(R.id.file_system_recycler);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void showFiles(List<File> fileList) {
        // The adapter and its click listener are created on the first listing; later directories
        // reuse it through setData.
        if (adapter == null) {
            adapter = new FileAdapter(fileList);
            adapter.setOnItemClickListener(itemClickListener);
            fileListView.setAdapter(adapter);
        } else {
            adapter.setData(fileList);
        }
    }


    @PermissionGrant(1)
    public void onStoragePermissionGranted() {
        presenter.loadDirectory(FileUtils.getExternalStoragePath());
    }

    @Override
    public void onBackPressed() {
        // navigateUp returns false at the storage root or before anything was loaded, so back then
        // closes the picker without setting a result.
        if (!presenter.navigateUp()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the outcome to the methods annotated with request code 1, the
        // same code used by the request in initData.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionDenied(1)
    public void onStoragePermissionDenied() {
        // When permission is denied, nothing is loaded and the list stays empty.
        showTipResId(R.string.qh_no_sd_card_permission);
    }
}
