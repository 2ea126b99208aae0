/*
 * Converts video messages to and from their JSON body, and uploads two files in a fixed order
 * before sending. send uploads the cover image first. Its callback, of type FILE_TYPE_CHAT, stores
 * the cover id and starts the video upload as FILE_TYPE_FILE. The video callback stores the video
 * id, writes both ids into the JSON and calls send again, which now sends because both ids are
 * positive. buildData builds the JSON from local "thumb|video|duration" input, parseData reads it
 * back, and getData strips both local paths.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager.FileBroadcasts;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.model.ImageInfo;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.ImageInfoUtils;
import com.veldevel.lib.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br/>类描述:视频消息类
 * <p>网络消息结构如下：</p>
 * {
 * "width", 视频画面宽
 * "height",视频画面高
 * "size",流媒体文件大小
 * "thumb_path":视频封面路径
 * "video_path":流媒体视频本地路径
 * "duration",视频播放时长
 * "file_id",视频封面id
 * "video_file_id":流媒体视频id
 * "video_name",文件原名称
 * "md5",视频文件的MD5值
 * }
 */
public class VideoChatFactory extends AbstractChatFactory<VideoChat> {
    protected VideoChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    public int send(long seq) {
        long videoId = chat.getVideoId();
        long thumbId = chat.getThumbId();
        // Both ids must be positive for the message to be sent. If either is missing, the chain
        // restarts from the cover upload, so a chat with a cover id but no video id uploads the
        // cover again. 0 is returned while uploading.
        if (videoId > 0 && thumbId > 0) {
            return sendMessage(seq);
        } else {
            FileBroadcasts.sendFileUploadRequest(QHApplication.getInstance(), chat.getRoomId(), chat.getThumbPath(), FileInfo.FILE_TYPE_CHAT, seq);
        }
        return 0;
    }

    @Override
    public int onUploadFinished(long fileId, int type, long seq) {
        // The upload type tells which step finished: a chat-type upload is the cover, and any
        // other type is taken to be the video. The same seq is passed on to the video upload.
        if (type == FileInfo.FILE_TYPE_CHAT) {
            chat.setThumbId(fileId);
            FileBroadcasts.sendFileUploadRequest(QHApplication.getInstance(), chat.getRoomId(), chat.getVideoPath(), FileInfo.FILE_TYPE_FILE, seq);
            return 0;
        } else {
            chat.setVideoId(fileId);
            try {
                // Both ids are written into the JSON only after the video upload. Until then, the
                // cover id exists only on the chat field. Data that cannot be parsed returns -1.
                JSONObject object = new JSONObject(chat.getData());
                object.put("video_file_id", chat.getVideoId());
                object.put("file_id", chat.getThumbId());
                chat.setData(object.toString());
                return send(seq);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    protected String getData() {
        // Both local paths are removed from a parsed copy, while the stored data keeps them.
        String data = chat.getData();
        try {
            JSONObject object = new JSONObject(data);
            object.remove("video_path");
            object.remove("thumb_path");
            data = object.toString();
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void parseData(String data) {
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            chat.setWidth(object.optInt("width"));
            chat.setHeight(object.optInt("height"));
            chat.setFileSize(object.optLong("size"));
            chat.setThumbPath(object.optString("thumb_path"));
            chat.setVideoPath(object.optString("video_path"));
            chat.setDuration(object.optInt("duration"));
            chat.setVideoName(new File(object.optString("video_name")).getName());
            String thumbId = object.optString("file_id");//缩略图ID
            String videoId = object.optString("video_file_id");//video ID
            // The ids are read as strings and converted with AccountTypeUtils.parseLong, so both
            // numbers and numeric strings in the JSON are accepted.
            chat.setThumbId(AccountTypeUtils.parseLong(thumbId));
            chat.setVideoId(AccountTypeUtils.parseLong(videoId));
            chat.setMd5(object.optString("md5"));
            String video = chat.getVideoPath();
            String thumb = chat.getThumbPath();
            // If either local path is missing, both are recomputed: the video path from the file
            // name and the cover path from the cover id. Both are then written back into the data,
            // even when one of them was already set.
            if (TextUtils.isEmpty(video) || TextUtils.isEmpty(thumb)) {
                video = FilePathUtil.getVideoPath(QHApplication.getInstance(), chat.getVideoName());
                thumb = FilePathUtil.getThumbPath(QHApplication.getInstance(), chat.getThumbId());
                chat.setVideoPath(video);
                chat.setThumbPath(thumb);
                object.put("video_path", chat.getVideoPath());
                object.put("thumb_path", chat.getThumbPath());
                chat.setData(object.toString());
            }
        } catch (JSONException e) {
            Logger.logInfo("VideoChatFactory", "data=" + data);
            e.printStackTrace();
        }

    }

    @Override
    protected void buildData(String data) {
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        //thumb_path|video_path|duration
        String[] splits = data.split("\\|");
        //缩略图路径
        String thumb_path = splits[0];
        //文件路径
        String video_path = splits[1];
        //video时长
        String duration = splits[2];
        //文件原名称
        String name = new File(video_path).getName();
        //文件md5值
        String md5 = CharUtils.getFileMd5(video_path);
        //构建视频消息
        ImageInfo info = ImageInfoUtils.getImageInfo(thumb_path);
        // Width and height come from the cover image, while the size comes from the video file. If
        // the cover cannot be read as an image, nothing is set and the data stays unchanged. No
        // ids are in the JSON until the upload callbacks add them.
        if (info != null) {
            File file = new File(video_path);
            chat.setWidth(info.getWidth());
            chat.setHeight(info.getHeight());
            chat.setFileSize(file.length());
            chat.setThumbPath(thumb_path);
            chat.setVideoPath(video_path);
            chat.setVideoName(name);
            chat.setDuration(AccountTypeUtils.parseInt(duration));
            chat.setMd5(md5);
            try {
                JSONObject object = new JSONObject();
                object.put("width", chat.getWidth());
                object.put("height", chat.getHeight());
                object.put("size", chat.getFileSize());
                object.put("thumb_path", chat.getThumbPath());
                object.put("video_path", chat.getVideoPath());
                object.put("duration", chat.getDuration());
                object.put("video_name", chat.getVideoName());
                object.put("md5", chat.getMd5());
                chat.setData(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
