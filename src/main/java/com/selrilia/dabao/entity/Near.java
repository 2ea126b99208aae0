/*
 * Adds chat display state to each NearByList entry: a chat state, the last content text and its
 * time, a list position, an attached DBUserInfo, a service state, an unread count and an apply
 * flag. Each added field is private and is read and written only through its getter and setter,
 * with no checks and no derived values.
 */
package com.selrilia.dabao.entity;

import com.selrilia.dabao.entity.db.DBUserInfo;
import com.veldevel.net.NearByList;

public class Near extends NearByList {
    private int chatState;
    private String content;
    private long contentDate;
    /**
     * Only stored here, so nothing keeps it in step with where the entry really sits; callers must
     * update it when entries move.
     */
    private int position;
    private DBUserInfo userInfo;
    private int serviceState;   //机器人服务状态
    private int unReadCount;    //未读消息数
    private boolean isApply;    //申请状态

    public int getChatState() {
        return chatState;
    }

    public void setChatState(int chatState) {
        this.chatState = chatState;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getContentDate() {
        return contentDate;
    }

    public void setContentDate(long contentDate) {
        this.contentDate = contentDate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public DBUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DBUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public boolean isApply() {
        return isApply;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
