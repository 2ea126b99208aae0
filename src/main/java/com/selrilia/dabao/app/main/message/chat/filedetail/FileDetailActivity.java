/*
 * Shows a chat file's name, icon, size, download state and progress, and lets the user open or
 * download it. The launcher passes path, id, type and size as extras, and initData reads them into
 * fields. The FileDetailView getters hand those fields to FileDetailPresenter, which decides what
 * to show and what to do. Taps on the content layout go to the presenter, and download results
 * arrive as local broadcasts that are forwarded to it with their sequence number. The receiver is
 * registered in initListeners and unregistered in onDestroy, where the presenter is also torn
 * down.
 */
package com.selrilia.dabao.app.main.message.chat.filedetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.veldevel.lib.util.FileUtils;

import java.io.File;

/**
 * Description : 文件详情界面
 */
public class FileDetailActivity extends BaseActivity implements FileDetailView, View.OnClickListener {
    private FileDetailPresenter presenter;

    private ImageView fileIcon;
    private TextView nameText;
    private TextView sizeText;
    private TextView stateText;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;

    private String filePath;
    private long fileId;
    private int fileType;
    private long fileSize;
    /**
     * Starts the screen for a result. The extra keys written here must match those read in
     * initData, and the caller gets RESULT_OK once a download response succeeds (see
     * dismissLoading).
     */
    public static void start(Activity activity, String path, long fileId,int type, long size, int requestCode){
        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("type", type);
        intent.putExtra("file_size", size);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        fileId = intent.getLongExtra("file_id",0);
        fileType = intent.getIntExtra("type", 0);
        fileSize = intent.getLongExtra("file_size", 0);
        // The path must be non-null here because the file name for the title, icon and label is
        // taken from it. The views used below must already be bound by initVariables.
        String fileName = new File(filePath).getName();
        setHeaderTitle(fileName);
        fileIcon.setImageResource(FileUtils.getFileIconRes(fileName));
        nameText.setText(fileName);
        sizeText.setText(FileUtils.formatSize(fileSize));
        // The presenter is built only after the four fields are filled, because its constructor
        // reads them through the getters to show the initial state.
        presenter = new FileDetailPresenter(this,this);
        // Simulates a tap so that opening the screen at once runs onDownloadClick, which opens a
        // file already present or requests the download. This only works if initViews has already
        // set the click listener.
        contentLayout.performClick();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void showState(String state) {
        stateText.setText(state);
    }

    @Override
    public void showProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_file_detail);
        contentLayout = (LinearLayout)findViewById(R.id.file_detail_layout);
        fileIcon = (ImageView)findViewById(R.id.file_detail_iv);
        nameText = (TextView)findViewById(R.id.file_detail_name_tv);
        sizeText = (TextView)findViewById(R.id.file_detail_size_tv);
        stateText = (TextView)findViewById(R.id.file_detail_state_tv);
        progressBar = (ProgressBar)findViewById(R.id.file_detail_progressBar);
    }

    @Override
    protected void initViews() {
        contentLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.file.download.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.file_detail_layout:
                presenter.onDownloadClick();
                break;
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Result and seq both default to -1 when the extras are absent; the presenter ignores
            // a result of -1 and any seq it did not cache.
            if ("com.selrilia.dabao.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                presenter.onDownloadResponse(result,seq);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initData created the presenter.
        if(presenter != null){
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public long getFileId() {
        return fileId;
    }

    /**
     * The presenter calls this only on a successful download response, so setting RESULT_OK here
     * tells the launching activity that the file was downloaded.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        setResult(RESULT_OK);
    }

    @Override
    public int getFileType() {
        return fileType;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }
}
