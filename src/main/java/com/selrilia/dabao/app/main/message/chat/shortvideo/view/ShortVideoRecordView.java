/*
 * Screen contract that exposes its MovieRecorderView and receives the finished recording's
 * duration text and file.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import com.selrilia.dabao.app.base.BaseView;

import java.io.File;

public interface ShortVideoRecordView extends BaseView {
    MovieRecorderView getMovieRecorderView();

    void onVideoRecorded(String videoDuration, File videoFile);
}
