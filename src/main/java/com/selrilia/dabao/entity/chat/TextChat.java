/*
 * Text message built on a chat row through the DBChat copy constructor; its text stays null until
 * setText runs.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 文本消息，内容由 DBChat 的 data 解析而来
 */
public class TextChat extends DBChat {
    private String text;

    public TextChat() {
    }

    public TextChat(DBChat chat) {
        super(chat);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
