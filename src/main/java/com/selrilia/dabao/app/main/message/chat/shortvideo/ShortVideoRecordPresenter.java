/*
 * Prepares short-video recording. At construction it checks free external storage, and with at
 * least 5 MB it requests any camera or storage permission not yet granted; otherwise it shows a
 * toast. After a recording, scanRecordedFile reads the file from the view's recorder on an IO
 * thread. Then, on the main thread, it hands the path and file to the view and asks the media
 * scanner to index them.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.ShortVideoRecordView;
import com.veldevel.lib.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShortVideoRecordPresenter extends BasePresenter {
	private String[] permissions;// permissions needed for recording
	private List<String> deniedPermissions;// permissions not granted yet

	private ShortVideoRecordView view;
	private File recordFile;
	private Context context;
	private String recordPath = "";

	public ShortVideoRecordPresenter(Context context, ShortVideoRecordView view) {
		super(context);
		permissions = new String[]{Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		deniedPermissions = new ArrayList<>();
		this.context = context;
		this.view = view;
		initPresenter();
	}

	private void initPresenter() {
		checkStorage();
	}

	/**
	 * Requests the permissions if enough storage is free, otherwise warns the user.
	 */
	private void checkStorage() {
		// 5 * 1024 * 1024 = 5,242,880 bytes.
		if (getAvailableStorage() >= 5 * 1024 * 1024) {
			requestPermissions();
		} else {
			ToastUtils.showToast(context, "剩余空间不够充足，请清理一下再试一次");
		}
	}

	private void requestPermissions() {
		// Cleared first so repeated checks do not pile up duplicates.
		deniedPermissions.clear();
		// Runtime permission checks start at Android M. The context must be an Activity for the
		// request, which uses request code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < permissions.length; i++) {
				if (ActivityCompat.checkSelfPermission(context, permissions[i]) !=
						PackageManager.PERMISSION_GRANTED) {
					deniedPermissions.add(permissions[i]);
				}
			}
			if (deniedPermissions.size() != 0) {
				ActivityCompat.requestPermissions((Activity) context,
						deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);
			}
		}
	}

	/**
	 * Returns the free space on external storage.
	 *
	 * @return free bytes
	 */
	public long getAvailableStorage() {
		String storageDirectory;
		storageDirectory = Environment.getExternalStorageDirectory().getPath();

		StatFs stat = new StatFs(storageDirectory);
		long availableSize = 0;

		long blockSizeLong;
		long blockCountLong;
		long availableBlocksLong;
		// Before JELLY_BEAN_MR2 only the int getters exist, so their results are widened to long
		// before multiplying.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSizeLong = stat.getBlockSizeLong();
			blockCountLong = stat.getBlockCountLong();
			availableBlocksLong = stat.getAvailableBlocksLong();
		} else {
			blockSizeLong = stat.getBlockSize();
			blockCountLong = stat.getBlockCount();
			availableBlocksLong = stat.getAvailableBlocks();
		}

		// Free bytes = block size × available blocks, e.g. 4096 × 2,000,000 = 8,192,000,000.
		availableSize = blockSizeLong * availableBlocksLong;

		return availableSize;
	}

	/**
	 * Hands the recorded file to the view and asks the media scanner to index it.
	 */
	public void scanRecordedFile() {
		disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				// With no file from the recorder, recordPath and recordFile keep their earlier
				// values; on a first call recordFile is null, so nothing is reported.
				if (view.getMovieRecorderView().getRecordFile() != null) {
					recordPath = view.getMovieRecorderView().getRecordFile().getAbsolutePath();
					recordFile = new File(recordPath);
					if (recordFile != null && recordFile.exists()){
						Log.e("1234" ,"file.exists():"+recordFile.exists());
					}
				}
				return 1;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			 @Override
			 public void accept(Integer integer) throws Exception {
				 if (recordFile != null) {
					 view.onVideoRecorded(recordPath, recordFile);
					 // Announcing the file to the media scanner makes it visible to other apps
					 // that read the media store.
					 Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					 intent.setData(Uri.fromFile(new File(recordFile.getPath())));
					 context.sendBroadcast(intent);
				 }
			 }
		 })

		);
	}
}
