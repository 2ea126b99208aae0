/*
 * Does the data and file work behind the player screen. It turns a chat record's JSON into a
 * VideoChat and checks whether the video on disk is complete or must be downloaded. It accepts a
 * download reply only if it matches a cached request, builds and compresses a recording's
 * thumbnail, and deletes temporary files. Results go back through ShortVideoControlView callbacks
 * such as playVideo, setThumbPath and the loading and error methods. Download requests are tagged
 * with cacheDefaultKey(), and each reply is acted on once by removing its sequence from the cache.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.chat.shortvideo.media.VideoUtils;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.ShortVideoControlView;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.AccountTypeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoPresenter extends BasePresenter {
	private ShortVideoControlView view;
	private Context context;

	/**
	 * @param context
	 * @param view
	 */
	public ShortVideoPresenter(Context context, ShortVideoControlView view) {
		super(context);
		this.context = context;
		this.view = view;
	}

	/**
	 * Returns the video length in seconds.
	 *
	 * @param path     video path
	 * @param duration fallback length in milliseconds
	 * @return seconds
	 */
	public int getVideoDurationSeconds(String path, int duration) {
		// Metadata is in milliseconds and truncated to seconds, e.g. "15300" gives 15. Without
		// metadata the fallback drops 700 ms first, e.g. 15700 gives 15.
		String metadata = getVideoMetadata(path);
		int metadataDuration = TextUtils.isEmpty(metadata) ? (duration - 700) / 1000 :
				AccountTypeUtils.parseInt(metadata) / 1000;
		return metadataDuration;
	}

	/**
	 * Builds a VideoChat from the DBChat passed in the intent.
	 *
	 * @param intent launching intent
	 * @return VideoChat
	 */
	public VideoChat parseVideoChat(Intent intent) {
		// The record's "data" field holds JSON. Missing keys get 0 or "" from the opt calls, and
		// on a parse error the VideoChat is still returned without these fields.
		DBChat dbChat = intent.getParcelableExtra("video_chat");
		VideoChat videoChat = new VideoChat(dbChat);
		try {
			JSONObject data = new JSONObject(dbChat.getData());
			videoChat.setWidth(data.optInt("width"));
			videoChat.setHeight(data.optInt("height"));
			videoChat.setFileSize(data.optLong("size"));
			videoChat.setThumbPath(data.optString("thumb_path"));
			videoChat.setVideoPath(data.optString("video_path"));
			videoChat.setDuration(data.optInt("duration"));
			videoChat.setVideoName(data.optString("video_name"));
			videoChat.setThumbId(data.optLong("file_id"));
			videoChat.setVideoId(data.optLong("video_file_id"));
			videoChat.setMd5(data.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoChat;
	}

	/**
	 * Handles the result of a video download.
	 *
	 * @param result result code, 0 on success
	 * @param seq    request sequence number
	 * @param path   downloaded file path
	 */
	public void onDownloadResult(int result, long seq, String path) {
		// The sequence must match a request still in the cache. Removing it makes a repeated reply
		// for the same request have no effect.
		if (containsCachedObject(seq) && !path.isEmpty()) {
			removeCachedObject(seq);
			view.hideLoadingView();
			if (result == 0) {
				view.playVideo(path);
				view.dismissLoading();
			} else {
				view.showError(ErrorMessages.getErrorMessage(context, result));
			}
		}
	}

	/**
	 * Plays the video if it is already on disk, otherwise loads the thumbnail and downloads the video.
	 *
	 * @param videoChat
	 * @param thumbView
	 */
	public void downloadOrPlayVideo(Activity activity, VideoChat videoChat, ImageView thumbView) {
		if (videoChat.getType() == DBChat.TYPE_SHORT_VIDEO) {
			String videoPath = videoChat.getVideoPath();
			// Timestamp file names are used only when the record carries no path.
			DateFormat timeFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			if (TextUtils.isEmpty(videoPath)) {
				videoPath = FilePathUtil.getVideoDir(context) + File.separator + timeFormatter.format
						(System.currentTimeMillis())
						+ ".mp4";
			}
			File videoDir = new File(FilePathUtil.getVideoDir(context));
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
			File videoFile = new File(videoPath);
			// A file counts as complete only if its length equals the recorded size; a missing or
			// partial file leads to a download.
			if (videoFile.exists() && videoFile.isFile() && (videoFile.length() == videoChat.getFileSize())) {
				view.playVideo(videoPath);
			} else {
				view.showLoadingView();
				thumbView.setVisibility(View.VISIBLE);
				String thumbPath = videoChat.getThumbPath();
				if (TextUtils.isEmpty(thumbPath)) {
					thumbPath = FilePathUtil.getVideoDir(context) + File.separator + "thumb" +
							File.separator + timeFormatter.format(System
							.currentTimeMillis()) + ".png";
				}
				File thumbDir = new File(FilePathUtil.getVideoDir(context) + File.separator + "thumb");
				if (!thumbDir.exists()) {
					thumbDir.mkdirs();
				}
				// The thumbnail is shown while the video downloads; the reply arrives as a
				// broadcast that the activity's receiver forwards to onDownloadResult.
				ImageLoader.loadPathOrDownload(activity, thumbPath, videoChat.getThumbId(), 0,
						thumbView.getWidth(), thumbView.getHeight(), FileInfo.FILE_TYPE_CHAT, thumbView);
				BroadcastManager.FileBroadcasts.sendFileDownloadRequestWithoutDevice(context, videoPath, videoChat
						.getVideoId(), FileInfo.FILE_TYPE_FILE, cacheDefaultKey());
			}
		} else {
			view.showToastResId(R.string.qh_this_is_type_not_supported);
		}
	}

	/**
	 * Creates the thumbnail of a recorded video.
	 *
	 * @param videoPath
	 */
	public void loadThumbnail(String videoPath) {
		loadThumbnailAsync(videoPath);
	}

	/**
	 * Each path is deleted only if non-empty and existing; null or empty paths are skipped. This
	 * serves both discarding a recording and dropping an uncompressed thumbnail.
	 */
	public void deleteTempFiles(String videoPath,String ivappPath){
		if (!TextUtils.isEmpty(videoPath)) {
			File file = new File(videoPath);
			if (file != null && file.exists()){
				file.delete();
				Log.e("1234" ,"file delete:"+file.exists());
			}
		}
		if (!TextUtils.isEmpty(ivappPath)) {
			File ivFile = new File(ivappPath);
			if (ivFile != null && ivFile.exists()){
				ivFile.delete();
				Log.e("1234" ,"ivFile delete:"+ivFile.exists());
			}
		}
	}
	/**
	 * Grabs a frame off the main thread, saves and compresses it, and reports the thumbnail path.
	 *
	 * @param videoPath
	 */
	public void loadThumbnailAsync(final String videoPath) {
		// The frame is grabbed on a new thread, while saving and compressing run on the main
		// thread. The subscription is kept in disposables.
		disposables.add(Flowable.just(1).map(new Function<Integer, Bitmap>() {
			@Override
			public Bitmap apply(Integer integer) throws Exception {
				return VideoUtils.getVideoThumbnail(videoPath);
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
			@Override
			public void accept(Bitmap bitmap) throws Exception {
				if (bitmap != null) {
					String originalPath = VideoUtils.saveThumbnail(context, bitmap);
					String newPath = VideoUtils.compressImage(context, originalPath, 288, 512);
					File filea = new File(originalPath);
					File fileb = new File(newPath);
					Log.e("1234","new path: "+ newPath + "original path: " + originalPath+"lenght..."+filea.length()+"lenght..."+fileb.length());
					// A non-empty compressed file replaces the original, which is then deleted;
					// otherwise the original stays as the thumbnail.
					if(!TextUtils.isEmpty(newPath) && (new File(newPath)).length()>0){
						view.setThumbPath(newPath);
						deleteTempFiles(originalPath,null);
					}else{
						view.setThumbPath(originalPath);
					}
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				// On failure setThumbPath is not called, so the finish button keeps showing its
				// compressing toast.
				view.showError(context.getString(R.string.get_video_thumb_failed));
			}
		}));
	}

	/**
	 * Returns the video duration metadata, or an empty string.
	 *
	 * @param videoPath video path
	 * @return
	 */
	public String getVideoMetadata(String videoPath) {
		String metadata = VideoUtils.getVideoDuration(videoPath);
		// Null and empty both become "", which getVideoDurationSeconds treats as missing metadata.
		metadata = TextUtils.isEmpty(metadata) ? "" : metadata;
		return metadata;
	}
}
