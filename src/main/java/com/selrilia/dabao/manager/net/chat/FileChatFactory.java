/*
 * Handles file messages in two stages. Sending first uploads the local file when no file id
 * exists, and onUploadFinished records the id and sends again. Incoming JSON is parsed into name,
 * id, size, path and md5, and a local path is generated when none is present. Outgoing data is
 * built from a local file path. The stored data keeps the local path, but getData strips it from
 * what is sent.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.FileChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager.FileBroadcasts;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件数据封装
 */
public class FileChatFactory extends AbstractChatFactory<FileChat> {

    protected FileChatFactory(DBChat dbChat, boolean isIncoming) {
        super(dbChat, isIncoming);
    }

    /**
     * 发送
     */
    @Override
    public int send(long seq) {
        // Without a file id (0 from optLong or never set) only an upload is requested and 0
        // returned; the actual send happens after onUploadFinished calls send again.
        if (chat.getFileId() <= 0) {
            String filePath = chat.getPath();
            FileBroadcasts.sendFileUploadRequest(QHApplication.getInstance(), chat.getRoomId(), filePath, FileInfo.FILE_TYPE_FILE, seq);
            return 0;
        } else {
            return sendMessage(seq);
        }
    }

    @Override
    public int onUploadFinished(long fileId, int fileType, long seq) {
        // Adds file_id to the stored JSON so the second send passes the check above; data that is
        // not JSON returns -1 without sending.
        chat.setFileId(fileId);
        try {
            JSONObject jObj = new JSONObject(chat.getData());
            jObj.put("file_id", chat.getFileId());
            chat.setData(jObj.toString());
            return send(seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected String getData() {
        // The local path is removed only from the sent copy; unparsable data is sent as it is.
        String data = chat.getData();
        try {
            JSONObject jObj = new JSONObject(data);
            jObj.remove("path");
            data = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析数据
     */
    @Override
    protected void parseData(String data) {
        // Empty data is skipped. A missing path is replaced by a generated local path, which is
        // also written back into the chat's data so later reads see it.
        if (chat == null || TextUtils.isEmpty(data)) return;
        try {
            JSONObject jObj = new JSONObject(data);
            String fileName = jObj.optString("name");
            long fileId = jObj.optLong("file_id");
            long size = jObj.optLong("size");
            String path = jObj.optString("path");
            String md5 = jObj.optString("md5");

            chat.setFileName(fileName);
            chat.setFileId(fileId);
            chat.setFileSize(size);
            chat.setPath(path);
            chat.setMd5(md5);
            if (TextUtils.isEmpty(chat.getPath())) {
                // getName keeps only the last path part, e.g. "a/b.txt" gives "b.txt"; a null name
                // passes null to getFilePath.
                String localName = chat.getFileName() == null ? null : new File(chat.getFileName()).getName();
                path = FilePathUtil.getFilePath(QHApplication.getInstance(), localName);
                chat.setPath(path);
                jObj.put("path", path);
                chat.setData(jObj.toString());
            }
        } catch (JSONException e) {
            Logger.logInfo("FileChatFactory", "data=" + data);
            // Data that is not JSON is treated as a plain number, used as file id with a derived
            // path, or else as a local file path, whose name and size are read when the file
            // exists.
            long fileId = AccountTypeUtils.parseLong(data);
            if (fileId > 0) {
                chat.setFileId(fileId);
                String filePath = FilePathUtil.getFilePath(QHApplication.getInstance(), fileId);
                chat.setPath(filePath);
            } else {
                File file = new File(data);
                if (file.exists()) {
                    chat.setFileName(file.getName());
                    chat.setFileSize(file.length());
                }
                chat.setPath(data);
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {
        // Data is a local file path here; the name, size and md5 are read from the file and
        // encoded as JSON including the path. Empty data leaves the chat unchanged.
        if (chat != null && !TextUtils.isEmpty(data)) {
            File file = new File(data);
            String fileName = file.getName();
            String md5 = CharUtils.getFileMd5(data);
            long fileSize = file.length();
            chat.setFileName(fileName);
            chat.setPath(data);
            chat.setFileSize(fileSize);
            chat.setMd5(md5);
            try {
                JSONObject fObj = new JSONObject();
                fObj.put("name", chat.getFileName());
                fObj.put("size", chat.getFileSize());
                fObj.put("path", chat.getPath());
                fObj.put("md5", chat.getMd5());
                chat.setData(fObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
