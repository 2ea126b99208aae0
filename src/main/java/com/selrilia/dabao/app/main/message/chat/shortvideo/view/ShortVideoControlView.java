package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Screen contract for showing and hiding the loading spinner, playing a video and taking its thumbnail path.
 */
public interface ShortVideoControlView extends BaseView {
    void hideLoadingView();

    void showLoadingView();

    void playVideo(String path);

    void setThumbPath(String path);
}
