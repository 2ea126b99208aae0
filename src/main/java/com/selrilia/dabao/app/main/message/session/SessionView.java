package com.selrilia.dabao.app.main.message.session;

import com.selrilia.dabao.app.base.BaseView;

import java.util.List;

/**
 * 会话列表界面视图
 */
public interface SessionView extends BaseView {
    /**
     * Receives "search" at index 0 followed by the sorted sessions, or null after an error.
     */
    void setSessions(List<Object> sessions);

    /**
     * Unread total of the sessions that are not muted.
     */
    void updateUnreadCount(int count);

    /**
     * Called with a session's position after its mute state changed; the row is redrawn.
     */
    void refreshItem(int position);
}
