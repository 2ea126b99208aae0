/*
 * Plays audio from a file path through a single MediaPlayer held by one shared instance. load
 * releases any earlier player, then builds and prepares a new one on the chosen audio stream, and
 * registers this object for completion, error and seek callbacks. start and resume begin playback;
 * stop and release end it. One PlayListener hears onPlayEnd whenever playback stops: through stop,
 * completion, an error, or loading a new clip while one plays (unless keepPlay is set).
 */
package com.selrilia.dabao.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.veldevel.lib.util.Logger;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener{

    /**
     * Set by start and reset to 0 by stop; it is only read back through getPosition and is never
     * used to seek.
     */
    private int position;
    private MediaPlayer player;
    private int streamType;
    private String path;
    private PlayListener listener;
    private static AudioPlayer instance;
    private AudioPlayer() {}
    /**
     * Created on first use; the second check inside the lock stops two threads from each creating
     * an instance.
     */
    public static AudioPlayer getInstance(){
        if (instance == null){
            synchronized (AudioPlayer.class){
                if (instance == null){
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;

    }

    /**
     * Stores seek in position, but the player starts from where it currently is. Does nothing if
     * no clip loaded.
     */
    public synchronized void start(int seek) {
        Logger.logInfo("MediaPlayerManager", "start");
        this.position = seek;
        if (player != null) {
            player.start();
        }
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public synchronized void load(String path) {
        load(path, AudioManager.STREAM_MUSIC, false);
    }

    /**
     * prepare() blocks until the clip is ready. If an IOException occurs, the player is released
     * and set to null, so isPlaying returns false and getState returns 0. keepPlay only affects
     * whether onPlayEnd fires when a playing clip is replaced.
     */
    public synchronized void load(String path, int streamType, boolean keepPlay) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                if (listener != null && !keepPlay) {
                    listener.onPlayEnd();
                }
            }
            player.release();
        }

        this.path = path;

        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setDataSource(path);
            this.streamType = streamType;
            player.setAudioStreamType(streamType);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * 改变播放流
     */
    public void changeStreamType(int streamType) {
        // Reloads the same path on the new stream from the beginning with keepPlay, so the
        // listener is not told; the new player is prepared but not started.
        load(path, streamType, true);
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public synchronized void resume() {
        Logger.logInfo("MediaPlayerManager", "start");
        if (player != null) {
            player.start();
        }
    }

    public synchronized void stop() {
        Logger.logInfo("MediaPlayerManager", "stop");
        if (player != null && player.isPlaying()) {
            player.stop();
            // position is reset only when something was actually playing.
            position = 0;
            if (listener != null) {
                listener.onPlayEnd();
            }
        }
    }

    public synchronized int getDuration() {
        // Milliseconds are converted to whole seconds, rounded down: 83500 ms gives 83.5, which
        // becomes 83.
        return player != null ? (int) (player.getDuration() / 1000.0F) : 0;
    }

    public int getPosition() {
        return position;
    }

    public synchronized void release() {
        Logger.logInfo("MediaPlayerManager", "close");
        // stop() runs first so the listener hears onPlayEnd if a clip was playing when it is
        // released.
        stop();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 0 when no clip is loaded, 1 when one is loaded, 2 while it plays.
     */
    public synchronized int getState() {
        return player == null ? 0 : (player.isPlaying() ? 2 : 1);
    }

    public int getStreamType() {
        return streamType;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.logInfo("MediaPlayerManager", "onCompletion");
        if (listener != null) {
            listener.onPlayEnd();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Logger.logInfo("MediaPlayerManager", "onError");
        boolean result = false;
        if (listener != null) {
            listener.onPlayEnd();
            result = true;
        }
        return result;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Logs the position the seek reached, then continues playback from there.
        Logger.logInfo("MediaPlayerManager", "seek=" + player.getCurrentPosition());
        resume();
    }

    public interface PlayListener {
        void onPlayEnd();
    }

}
