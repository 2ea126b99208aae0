package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Screen contract for starting and stopping recording and showing text.
 */
public interface ShortVideoControlView extends BaseView {
    void onStartRecord();

    void onStopRecord();

    void showTip(String tip);

    void showTitle(String title);
}
