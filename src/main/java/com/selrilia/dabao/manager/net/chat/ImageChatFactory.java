/*
 * Turns image chat records into and out of their JSON data body, and runs a two-step send. An
 * image with no file id is first handed off for upload. When the upload callback reports an id,
 * onUploadFinished writes that id into the JSON and calls send again, which now goes straight to
 * sendMessage. buildData creates the JSON from a local "path|flag" string, parseData reads it back
 * into the chat fields, and getData strips the local path from the body that is sent. The chat
 * object and its data string are the state these methods share.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.ImageChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager.FileBroadcasts;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.ImageUtil;
import com.veldevel.lib.model.ImageInfo;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.ImageInfoUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br/>类描述:图片消息类
 * 图片消息结构为
 * {
 * "width", 图片宽
 * "height",图片高
 * "file_id",图片id
 * "size",图片大小
 * "path",图片原文件路径
 * "name",图片原文件名称
 * "md5",图片MD5值
 * }
 */
public class ImageChatFactory extends AbstractChatFactory<ImageChat> {
    protected ImageChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    /**
     * A file id of zero or less means the image is not uploaded yet. In that case send only
     * requests the upload and returns 0. The message itself goes out when onUploadFinished has
     * stored the id and calls this method again.
     */
    @Override
    public int send(long seq) {
        //先上传文件
        if (chat.getFileId() <= 0) {
            String path = chat.getPath();
            // For thumbnail-flagged images not ending in ".GIF" or ".gif", the screen-sized
            // compressed copy replaces the path used for the upload. chat.getPath() itself is left
            // unchanged.
            if (chat.isThumbnail() && !path.endsWith(".GIF") && !path.endsWith(".gif")) {
                path = ImageUtil.compressImage(QHApplication.getInstance(), chat.getPath(), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            }
            FileBroadcasts.sendFileUploadRequest(QHApplication.getInstance(), chat.getRoomId(), path, FileInfo.FILE_TYPE_CHAT, seq);
        } else {
            return sendMessage(seq);
        }
        return 0;
    }

    @Override
    public int onUploadFinished(long fileId, int type, long seq) {
        // The id is stored before send is called, so send sees a positive file id and sends the
        // message instead of uploading again. If the stored data is not valid JSON, -1 is returned
        // and nothing is sent.
        chat.setFileId(fileId);
        try {
            JSONObject object = new JSONObject(chat.getData());
            object.put("file_id", chat.getFileId());
            chat.setData(object.toString());
            return send(seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected String getData() {
        // The "path" key is removed from a copy parsed out of the stored data, so the chat's own
        // data still keeps it. Data that cannot be parsed is returned as it is.
        String data = chat.getData();
        try {
            JSONObject object = new JSONObject(data);
            object.remove("path");
            data = object.toString();
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void parseData(String data) {
        try {
            // Missing keys fall back to the optInt, optLong and optString defaults, which are 0 or
            // an empty string. The name is cut to its last path segment, so "a/b/c.jpg" becomes
            // "c.jpg".
            JSONObject object = new JSONObject(data);
            chat.setWidth(object.optInt("width"));
            chat.setHeight(object.optInt("height"));
            chat.setFileId(object.optLong("file_id"));
            chat.setFileSize(object.optLong("size"));
            String path = object.optString("path");
            chat.setPath(path);
            chat.setName(new File(object.optString("name")).getName());
            chat.setMd5(object.optString("md5"));
            // Data received without a "path" gets a local path derived from the file name. That
            // path is written back into both the chat field and its JSON data.
            if (TextUtils.isEmpty(chat.getPath())) {
                path = FilePathUtil.getImagePath(QHApplication.getInstance(), chat.getName());
                Logger.logInfo("ImageChatFactory", "path=" + path);
                chat.setPath(path);
                object.put("path", path);
                chat.setData(object.toString());
            }
        } catch (JSONException e) {
            // Data that is not JSON is treated as a bare number. A positive value from
            // AccountTypeUtils.parseLong becomes the file id, and the path is derived from that
            // id. Otherwise the raw string itself is used as the path.
            Logger.logInfo("ImageChatFactory", "data=" + data);
            long fileId = AccountTypeUtils.parseLong(data);
            if (fileId > 0) {
                chat.setFileId(fileId);
                String path = FilePathUtil.getImagePath(QHApplication.getInstance(), fileId);
                chat.setPath(path);
            } else {
                chat.setPath(data);
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {
        //path|是否缩略图
        String[] splits = data.split("\\|");
        // The input must be "path|flag". For example, "/sdcard/a.png|1" gives path "/sdcard/a.png"
        // and thumbnail true, while a flag of 0 gives false.
        String path = splits[0];
        boolean isThumbnail = AccountTypeUtils.parseInt(splits[1]) > 0;
        File file = new File(path);
        String name = file.getName();
        long size = file.length();
        ImageInfo imagInfo = ImageInfoUtils.getImageInfo(path);
        // If the file cannot be read as an image, no field is set and the chat data stays
        // unchanged. The JSON built here has no "file_id"; onUploadFinished adds it later.
        if (imagInfo != null) {
            chat.setPath(path);
            chat.setName(name);
            chat.setWidth(imagInfo.getWidth());
            chat.setHeight(imagInfo.getHeight());
            chat.setFileSize(size);
            chat.setMd5(CharUtils.getFileMd5(path));
            chat.setThumbnail(isThumbnail);
            try {
                JSONObject object = new JSONObject();
                object.put("width", chat.getWidth());
                object.put("height", chat.getHeight());
                object.put("size", chat.getFileSize());
                object.put("path", chat.getPath());
                object.put("name", chat.getName());
                object.put("md5", chat.getMd5());
                chat.setData(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
