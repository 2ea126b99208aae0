package com.selrilia.dabao.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.selrilia.dabao.util.Logger;

import java.io.IOException;

/**
 * Plays a sound from the app's assets in a loop, e.g. the ring of an incoming call, until it is
 * stopped.
 */
public class PlayerManager {

    private MediaPlayer player;

    /** Prepares the asset for playing; a previous sound is released first. */
    public void load(Context context, String assetName) {
        release();
        player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Logger.error("PlayerManager", "load " + assetName + ": " + e);
            release();
        }
    }

    public void start() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /** Pauses at the start of the sound, so start() plays it again from the beginning. */
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
