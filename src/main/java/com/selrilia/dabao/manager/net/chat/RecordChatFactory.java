/*
 * Converts voice messages to and from their JSON body, and uploads the recording before the
 * message is sent. buildData measures a local file's size, MD5 and duration into JSON. send
 * uploads the file while no file id exists, and onUploadFinished writes the returned id into the
 * JSON and calls send again, which then calls sendMessage. parseData reads the body back and, when
 * it has no local path, derives one from the file id and requests a download. getData strips the
 * local path before sending.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.RecordChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.AudioPlayer;
import com.selrilia.dabao.manager.BroadcastManager.FileBroadcasts;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br/>语音消息
 * 语音消息内容格式为:
 * {
 * "duration",录音时长
 * "file_id",录音fileId
 * "size",录音文件大小
 * "path",录音原文件路径
 * "md5"，录音文件的MD5值
 * }
 */
public class RecordChatFactory extends AbstractChatFactory<RecordChat> {

    protected RecordChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    /**
     * 先上传文件
     *
     * @param seq 消息的唯一ID
     * @return 上传时为0，否则为发送消息的结果
     */
    @Override
    public int send(long seq) {
        if (chat.getFileId() <= 0) {
            String path = chat.getPath();
            FileBroadcasts.sendFileUploadRequest(QHApplication.getInstance(), chat.getRoomId(), path, FileInfo.FILE_TYPE_AUDIO, seq);
        } else {
            return sendMessage(seq);
        }
        return 0;
    }

    @Override
    public int onUploadFinished(long fileId, int type, long seq) {
        // The id is set before send is called, so that second call sees a positive id and sends
        // the message. Data that cannot be parsed returns -1 without sending.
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
        // The "path" key is removed from a parsed copy, while the stored data keeps it. Data that
        // cannot be parsed is returned unchanged.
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
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            chat.setDuration(object.optLong("duration"));
            chat.setFileId(object.optLong("file_id"));
            chat.setFileSize(object.optLong("size"));
            chat.setPath(object.optString("path"));
            chat.setMd5(object.optString("md5"));
            // A received body has no path, so one is computed from the file id and stored in the
            // JSON data. A download of the recording is then requested with a fresh seq from
            // CharUtils.nextSeq.
            if (TextUtils.isEmpty(chat.getPath())) {
                String path = FilePathUtil.getRecordPath(QHApplication.getInstance(), chat.getFileId());
                chat.setPath(path);
                object.put("path", path);
                chat.setData(object.toString());
                Logger.logInfo("RecordChatFactory", "预下载");
                FileBroadcasts.sendFileDownloadRequestWithoutDevice(QHApplication.getInstance(), path, chat.getFileId(), FileInfo.FILE_TYPE_AUDIO, CharUtils.nextSeq());
            }
        } catch (JSONException e) {
            // Non-JSON data is read as a bare file id. For example, "123" gives file id 123 and a
            // path derived from it, while a non-positive value keeps the raw text as the path.
            // Either way, the data is rebuilt as a JSON object holding the path, plus "file_id"
            // when positive. Unlike the JSON branch, no download is requested here.
            try {
                Logger.logInfo("RecordChatFactory", "data=" + data);
                JSONObject object = new JSONObject();
                long fileId = AccountTypeUtils.parseLong(data);
                if (fileId > 0) {
                    chat.setFileId(fileId);
                    object.put("file_id", chat.getFileId());
                    String path = FilePathUtil.getRecordPath(QHApplication.getInstance(), chat.getFileId());
                    chat.setPath(path);
                } else {
                    chat.setPath(data);
                }
                object.put("path", chat.getPath());
                chat.setData(object.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    @Override
    protected void buildData(String data) {
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        // data is the local file path. File.length gives 0 for a missing file.
        File file = new File(data);
        long size = file.length();
        chat.setFileSize(size);
        chat.setPath(data);
        chat.setMd5(CharUtils.getFileMd5(data));
        // AudioPlayer loads the file only to read its duration and is released right after. The
        // resulting JSON has no "file_id" until onUploadFinished adds it.
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        audioPlayer.load(data);
        chat.setDuration(audioPlayer.getDuration());
        audioPlayer.release();
        try {
            JSONObject object = new JSONObject();
            object.put("duration", chat.getDuration());
            object.put("size", chat.getFileSize());
            object.put("path", chat.getPath());
            object.put("md5", chat.getMd5());
            chat.setData(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
