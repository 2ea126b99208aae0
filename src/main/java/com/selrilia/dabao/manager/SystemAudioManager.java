/*
 * Keeps one process-wide AudioManager from the application context. It asks for short-lived
 * exclusive focus on the music stream when playing starts and releases it when playing stops, so
 * the two calls should be paired.
 */
package com.selrilia.dabao.manager;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes the audio focus while a voice message plays, so other apps pause their sound, and gives
 * it back when playing ends.
 */
public class SystemAudioManager {

    private static SystemAudioManager instance;

    private final AudioManager audioManager;
    /**
     * Focus changes are ignored; abandonAudioFocus uses this same listener instance to identify
     * the request to release.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private SystemAudioManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized SystemAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new SystemAudioManager(context);
        }
        return instance;
    }

    public void onPlayStart() {
        // A null system service makes both calls do nothing.
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void onPlayStop() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
