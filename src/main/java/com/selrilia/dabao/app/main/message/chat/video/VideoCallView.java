/*
 * Contract for the video call screen: it shows the friend and the state text, supplies room,
 * company, type and state values, hosts video, and runs a duration timer.
 */
package com.selrilia.dabao.app.main.message.chat.video;

import android.widget.FrameLayout;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;

public interface VideoCallView extends BaseView {

    void showFriend(DBFriend friend);

    long getRoomId();

    void setStateText(String stateText);

    long getCompanyId();

    int getType();

    int getState();

    FrameLayout getVideoLayout();

    void startDurationTimer();

    void stopDurationTimer();

    boolean isHangUp();
}
