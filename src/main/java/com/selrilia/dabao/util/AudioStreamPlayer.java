/*
 * Plays raw PCM pushed in chunks (8000 Hz, mono, 16-bit) through one streaming AudioTrack. play
 * builds the track when there is none or the requested stream type differs from the last one,
 * releasing the old one first, then starts it. write forwards data only while isPlaying holds, and
 * release stops and frees the track. The stopping flag stays raised for the length of release, so
 * play returns false and write drops data during that time.
 */
package com.selrilia.dabao.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioStreamPlayer {
    /**
     * Starts as STREAM_SYSTEM, but because audioTrack starts null the first play builds a track
     * whatever type is asked for.
     */
    private int streamType = AudioManager.STREAM_SYSTEM;
    private AudioTrack audioTrack;
    private boolean stopping = false;
    private void createTrack(int streamType){
        // The format is fixed here, so callers must feed 8000 Hz mono 16-bit PCM; the buffer is
        // the platform minimum for this format plus 100 bytes.
        int SAMPLE_RATE = 8000;
        int SAMPLE_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
        int SAMPLE_BIT = AudioFormat.ENCODING_PCM_16BIT;
        // 最小缓存
        int bufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, SAMPLE_CHANNEL, SAMPLE_BIT);
        //used when to pass the mono audio
        audioTrack = new AudioTrack(
                streamType,
                SAMPLE_RATE, SAMPLE_CHANNEL,SAMPLE_BIT,
                bufSize+100,
                AudioTrack.MODE_STREAM);

        audioTrack.setStereoVolume(1.0f,1.0f);
    }

    public void release(){
        stopping = true;
        // stop runs only while playing; release runs in every case and nulls the field, so the
        // next play rebuilds the track.
        if(audioTrack!=null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            audioTrack.stop();
        }

        if(audioTrack!=null ){
            audioTrack.release();
            audioTrack = null;
        }
        stopping = false;
    }

    public void write(byte[] audioData, int offsetInBytes){
        if (isPlaying()) {
            audioTrack.write(audioData, 0, offsetInBytes);
        }
    }

    public boolean play(int streamType) {
        if(stopping){
            return false;
        }
        // An AudioTrack's stream type is fixed when it is built, so changing type means a new
        // track.
        if(streamType != this.streamType || audioTrack == null){
            release();
            createTrack(streamType);
            this.streamType = streamType;
        }
        // A track that failed to initialize is not started, yet play still returns true; isPlaying
        // then reports false and write drops the data.
        if(audioTrack!=null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED
                && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
            audioTrack.setStereoVolume(1.0f,1.0f);
            audioTrack.setStereoVolume(1.0f, 1.0f);
            audioTrack.play();
        }
        return true;
    }

    public boolean isPlaying() {
        return !stopping && audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }
}
