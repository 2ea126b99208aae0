/*
 * Expression message built on a chat row: the DBChat copy constructor takes the row, then text,
 * display text, drawable resource id, theme and index are filled through setters.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 表情消息，内容由 DBChat 的 data 解析而来
 */
public class FaceChat extends DBChat {
    private String text;
    private String showText;
    private int resId;
    private String theme;
    private int index;

    public FaceChat() {
    }

    /**
     * Nothing here reads the row's data, so the strings stay null and resId and index stay 0 until
     * set.
     */
    public FaceChat(DBChat chat) {
        super(chat);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
