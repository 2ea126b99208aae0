/*
 * The data of a text message is the text itself. Parsing and building both copy it into the chat
 * text, and getData returns it unchanged.
 */
package com.selrilia.dabao.manager.net.chat;

import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;

/**
 * <br/>类描述:文字消息
 * <br/>功能详细描述:data为文字内容
 */
public class TextChatFactory extends AbstractChatFactory<TextChat>{
    protected TextChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    public String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        chat.setText(data);
    }

    @Override
    protected void buildData(String data) {
        chat.setText(data);
    }
}
