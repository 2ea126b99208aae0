/*
 * A Zhiyin message carries a Zhiyin object as JSON in its data, which parseData turns into that
 * object with Gson and sets on the chat. send and onUploadFinished just return 0, with no upload
 * or send. getData returns the stored data unchanged and buildData does nothing.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;

/**
 * 智音消息，data为Zhiyin的JSON
 */
public class ZhiyinChatFactory extends AbstractChatFactory<ZhiyinChat> {

    protected ZhiyinChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    public int send(long seq) {
        return 0;
    }

    @Override
    public int onUploadFinished(long fileId, int type, long seq) {
        return 0;
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // A null chat or empty data returns early, so no Zhiyin is set.
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        // Malformed JSON is not caught here, so Gson's exception reaches the caller.
        Zhiyin mZhiyin = new Gson().fromJson(data, new TypeToken<Zhiyin>() {
        }.getType());
        chat.setZhiyin(mZhiyin);
    }

    @Override
    protected void buildData(String data) {
    }
}
