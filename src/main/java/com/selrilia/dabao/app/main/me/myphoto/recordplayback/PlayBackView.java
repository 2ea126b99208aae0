/*
 * Lets PlayBackPresenter reach the playback screen's widgets, its current ScreenShot, a shared
 * Calendar used for time conversions, and the play-ended flag; messages are shown through deliver
 * from ResultCallback.
 */
package com.selrilia.dabao.app.main.me.myphoto.recordplayback;

import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.view.TimelineLayout;
import com.selrilia.dabao.view.ResultCallback;

import java.util.Calendar;

public interface PlayBackView extends ResultCallback {
    TextView getTitleView();

    void setScreenShot(ScreenShot screenShot);

    ScreenShot getScreenShot();

    ImageButton getPlayButton();

    ImageButton getSilenceButton();

    void setPlayEnded(boolean playEnded);

    SurfaceView getSurfaceView();

    TimelineLayout getTimeline();

    Calendar getCalendar();

    boolean isPlayEnded();
}
