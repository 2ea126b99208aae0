/*
 * Lets the settings presenter read the uid and remark text and show the stored remark.
 */
package com.selrilia.dabao.app.main.message.friend.detail.more;

import com.selrilia.dabao.app.base.BaseView;

public interface FriendSettingView extends BaseView {
    void showRemark(String remark);

    long getUid();

    String getRemark();
}
