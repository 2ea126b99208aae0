/*
 * Chat record that holds reply content: a file id, link, title, image link, text, a DuerMsg, a
 * list of RobotReplyItems and a reply type. The constructor copies only the base DBChat fields, so
 * all of these start null or zero until their setters run.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.app.main.message.chat.DuerMsg;
import com.selrilia.dabao.entity.RobotReplyItems;
import com.selrilia.dabao.entity.db.DBChat;

import java.util.ArrayList;

public class RobotReplyChat extends DBChat {
    private long fileId;
    private String url;
    private String title;
    private String imgUrl;
    private String text;
    private DuerMsg duerMsg;
    private ArrayList<RobotReplyItems> list;
    private String replytype;

    public RobotReplyChat(DBChat chat) {
        super(chat);
    }

    public DuerMsg getDuerMsg() {
        return duerMsg;
    }

    public long getFileId() {
        return fileId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<RobotReplyItems> getList() {
        return list;
    }

    /**
     * Returns the same field as getReplytype; only setReplytype writes it.
     */
    public String getReplyType() {
        return replytype;
    }

    public String getReplytype() {
        return replytype;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDuerMsg(DuerMsg duerMsg) {
        this.duerMsg = duerMsg;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setList(ArrayList<RobotReplyItems> list) {
        this.list = list;
    }

    public void setReplytype(String replytype) {
        this.replytype = replytype;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
