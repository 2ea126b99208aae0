/*
 * Queries and commands a host exposes for video recording and playback state, fragment switching,
 * and its landscape light and record buttons.
 */
package com.selrilia.dabao.entity;

import android.widget.ImageButton;

public interface onGetVideoState {
    boolean isRecordingVideo();

    boolean isVideoPlaying();

    boolean doRecordImage();

    boolean doRecordVideo();

    boolean stopRecordVideo();

    void switchFragment(boolean btn);

    ImageButton getLandLightBtn();

    ImageButton getLandRecordBtn();
}
