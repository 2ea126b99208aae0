package com.selrilia.dabao.app.main.message.chat.detail;

import com.selrilia.dabao.app.base.BaseView;

import java.util.List;

/**
 * getChatType is 1 for a single chat and 2 for a group. getChatId, getChatType and getCompanyId
 * together identify the session.
 */
public interface ChatDetailView extends BaseView {
    void setAdminId(long adminId);

    void showMembers(List<Object> members);

    void setMuteNotification(boolean mute);

    void setGroupName(String groupName);

    void setAnnouncement(String announcement);

    void setMemberCount(int count);

    void setRemark(String remark);

    boolean isMuteNotification();

    long getChatId();

    int getChatType();

    long getCompanyId();
}
