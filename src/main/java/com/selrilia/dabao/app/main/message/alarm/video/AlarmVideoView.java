/*
 * Lets the presenter reach the fragment's widgets, device id, shared calendar and ended flag, and
 * reveal the page once playback is prepared.
 */
package com.selrilia.dabao.app.main.message.alarm.video;

import android.view.SurfaceView;
import android.widget.ImageButton;

import com.selrilia.dabao.view.TimelineLayout;

import java.util.Calendar;

public interface AlarmVideoView {

    void showPage();

    int getDevId();

    ImageButton getPlayButton();

    ImageButton getSilenceButton();

    SurfaceView getSurfaceView();

    TimelineLayout getTimelineLayout();

    Calendar getCalendar();

    boolean isVideoEnded();

    void hideLoadingDialog();
    void setVideoEnded(boolean b);
}
