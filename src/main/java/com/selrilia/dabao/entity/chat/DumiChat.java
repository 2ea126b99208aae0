/*
 * Link message built on a chat row: the DBChat copy constructor takes the row, then origin, image
 * URL, description, title and link are filled through setters.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 链接消息，内容由 DBChat 的 data 解析而来
 */
public class DumiChat extends DBChat {
    private String origin;
    private String imageUrl;
    private String desc;
    private String title;
    private String link;

    public DumiChat() {
    }

    /**
     * Nothing here reads the row's data, so every link field stays null until its setter runs.
     */
    public DumiChat(DBChat chat) {
        super(chat);
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
