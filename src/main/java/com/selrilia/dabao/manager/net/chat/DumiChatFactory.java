/*
 * Reads the origin, image, describ, title and link fields of an incoming message's JSON into a
 * DumiChat; outgoing chats keep their data unchanged.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 哆咪消息
 */
public class DumiChatFactory extends AbstractChatFactory<DumiChat> {
    protected DumiChatFactory(DBChat dbChat, boolean isIncoming) {
        super(dbChat, isIncoming);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // Does nothing for empty data; missing keys become empty strings through optString, and
        // malformed JSON is logged and leaves the chat unchanged.
        if (chat == null || TextUtils.isEmpty(data)) return;
        try {
            JSONObject jObj = new JSONObject(data);
            String origin = jObj.optString("origin");
            String img = jObj.optString("image");
            String desc = jObj.optString("describ");
            String title = jObj.optString("title");
            String link = jObj.optString("link");
            chat.setOrigin(origin);
            chat.setImageUrl(img);
            chat.setDesc(desc);
            chat.setTitle(title);
            chat.setLink(link);
        } catch (JSONException e) {
            Logger.logInfo("DumiChatFactory", "data=" + data);
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {

    }

}
