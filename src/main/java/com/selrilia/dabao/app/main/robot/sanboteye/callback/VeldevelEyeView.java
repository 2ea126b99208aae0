/*
 * Interface for a robot eye screen, extending ResultCallback, through which other code reaches the
 * screen's parts. It exposes the video surface, the silence, time and direction views, the
 * landscape command buttons and layout, the loading and retry views, a UI Handler and the command
 * fragments. It also reads and writes the video-playing and auto-play flags and reports the screen
 * orientation.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.callback;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.EyeAnimator;
import com.selrilia.dabao.view.ResultCallback;

public interface VeldevelEyeView extends ResultCallback {

    void cancelPendingReload();

    SurfaceView getVideoSurface();

    ImageView getSilenceButton();

    TextView getTimeText();

    EyeAnimator getDirectionAnimator();

    ImageButton getLandSilenceBar();

    /**
     * Separate from isVideoPlaying: this flag is a stored preference with its own setter, not the
     * current playback state.
     */
    boolean isAutoPlayPreferred();

    Handler getUiHandler();

    Fragment[] getEyeCmdFragments();

    ImageButton getLandFaceCmd();

    LinearLayout getLoadingLayout();

    ImageButton getLandVoiceCmd();

    ImageButton getLandHandCmd();

    TextView getRetryMessage();

    LinearLayout getLandCmdLayout();

    /**
     * Takes three visibility values: the left arrow's first, then the right's, then the up
     * arrow's.
     */
    void setFootArrowsVisibility(int leftVisibility, int rightVisibility, int upVisibility);

    boolean isLandscape();

    void setVideoPlaying(boolean playing);

    boolean isPortrait();

    void setAutoPlayPreferred(boolean preferred);

    void setLandCmdIndex(int index);

    boolean isVideoPlaying();

    ImageView getLoadingImage();

    FragmentCallBack getCallBack();

    LinearLayout getRetryLayout();
}
