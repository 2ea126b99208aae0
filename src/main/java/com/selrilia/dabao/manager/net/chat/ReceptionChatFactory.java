/*
 * Reads a visitor message's JSON body into ReceptionChat. The visitor name becomes the chat text,
 * and the file, reception, detect-log and face ids are copied over. getData returns the stored
 * data unchanged and buildData does nothing.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.db.DBChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客消息体:
 * {
 * "custom_name":"访客",
 * "id",
 * "detectlog_id":10150000,
 * "face_id":10110000,
 * "file_id":10100000
 * }
 */
public class ReceptionChatFactory extends AbstractChatFactory<ReceptionChat> {

    protected ReceptionChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // A null chat or empty data returns early. Missing keys give 0 or an empty string, and
        // invalid JSON leaves every field as it was.
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String customName = jsonObject.optString("custom_name");
            chat.setText(customName);
            long fileId = jsonObject.optLong("file_id");
            chat.setFileId(fileId);
            int receptionId = jsonObject.optInt("id");
            chat.setRecepitonId(receptionId);
            int detectlogId = jsonObject.optInt("detectlog_id");
            chat.setDetectLogId(detectlogId);
            int faceId = jsonObject.optInt("face_id");
            chat.setFaceId(faceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {

    }
}
