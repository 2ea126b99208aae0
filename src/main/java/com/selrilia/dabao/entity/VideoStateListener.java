/*
 * Callback contract for reporting video playback, capture and recording events, and the playback
 * position in seconds, to a listener.
 */
package com.selrilia.dabao.entity;

public interface VideoStateListener {
    void onVideoStart();

    void onVideoPlayError();

    void onVideoEnd();

    void onVideoPause();

    void onVideoRestart();

    void onCaptureFinish(boolean updatePlayer);

    void onRecordCheck();

    void onPlayPosition(int timeInSec);
}
