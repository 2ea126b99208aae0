/*
 * Contract through which the presenter hands notice lists to the screen and asks it to redraw
 * rows.
 */
package com.selrilia.dabao.app.main.message.session.notice;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBNotice;

import java.util.List;

/**
 * 〈好友请求〉
 */

public interface NoticeView extends BaseView {
    /**
     * Receives the store's list as is, so it may be null or empty.
     */
    void showNotices(List<DBNotice> result);

    void refreshAdapter();
}
