package com.selrilia.dabao.manager;

import android.content.Context;
import android.media.MediaRecorder;

import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages from the microphone into AMR files of the record folder. One recording
 * at a time.
 */
public class RecordManager {

    private static RecordManager instance;

    private final Context context;
    private MediaRecorder recorder;
    private String outputPath;
    private long startTime;
    private long duration;

    private RecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager(context);
        }
        return instance;
    }

    /** Starts a new recording; false when the microphone cannot be opened. */
    public synchronized boolean startRecording() {
        release();
        outputPath = FilePathUtil.getRecordPath(context, System.currentTimeMillis());
        duration = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error("RecordManager", "startRecording: " + e);
            release();
            new File(outputPath).delete();
            return false;
        }
    }

    /** Ends the recording and keeps the file; getDuration then gives its length. */
    public synchronized void stopRecording() {
        if (recorder != null) {
            duration = System.currentTimeMillis() - startTime;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after start throws; the take is too short to keep.
                duration = 0;
            }
            release();
        }
    }

    /** Ends the recording and deletes its file. */
    public synchronized void cancelRecording() {
        stopRecording();
        duration = 0;
        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** Length in ms of the last stopped recording. */
    public long getDuration() {
        return duration;
    }

    /** Ms since the running recording started, 0 when none runs. */
    public synchronized long getElapsedTime() {
        return recorder == null ? 0 : System.currentTimeMillis() - startTime;
    }

    /** The input level since the last call, as a step from 0 to levels - 1. */
    public synchronized int getVolume(int levels) {
        if (recorder == null || levels <= 0) {
            return 0;
        }
        int amplitude;
        try {
            amplitude = recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
        return Math.min(levels - 1, amplitude * levels / 32768);
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
