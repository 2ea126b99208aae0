/*
 * Receives frames and audio chunks through onVideoData, queues them in two bounded queues, and
 * lets three pooled threads consume them. The audio loop appends each chunk to a per-file PCM file
 * and plays it when unmuted. The frame loop copies pixel bytes into the shared frameBitmap. The
 * display loop saves requested snapshots and then draws that bitmap onto the SurfaceView. drawLock
 * guards every use of the bitmap across these threads. start() must be called before any loop
 * runs, and the loops run only while stopped is false.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selrilia.dabao.entity.OperateResult;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.util.AudioStreamPlayer;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.VideoHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayer {

    public VideoHandle videoHandle;
    public int sessionId;
    public int fileId;
    public long position;
    public SurfaceView surfaceView;
    public Bitmap frameBitmap;

    /**
     * One thread for each loop started by startThreads; each loop runs until stopped is set, so
     * the pool has no spare thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Bounded to 10 chunks; put in onVideoData blocks when the audio loop falls behind, which
     * throttles the caller instead of dropping data.
     */
    public BlockingQueue<byte[]> audioQueue = new ArrayBlockingQueue<byte[]>(10);

    /**
     * Same bound for frames; each array holds raw pixel bytes that are copied into frameBitmap.
     */
    public BlockingQueue<byte[]> videoQueue = new ArrayBlockingQueue<byte[]>(10);

    public boolean stopped = false;
    public boolean videoStarted = false;
    public boolean paused = false;

    /**
     * Set by callers or by the data thread, and cleared by the display loop after one save.
     */
    public boolean captureRequested = false;
    public boolean recordPending = false;
    public boolean recording = false;
    /**
     * Starts muted, so chunks only go to the PCM file until audioMuted is cleared.
     */
    public boolean audioMuted = true;

    public VideoStateListener stateListener;
    private String capturePath;
    private String recordPreviewPath;

    public int frameWidth = 0;
    public int frameHeight = 0;

    private AudioStreamPlayer audioPlayer;
    private Context context;
    public RandomAccessFile audioFile;

    public boolean drawEnabled = true;

    /**
     * Held while frameBitmap is replaced, filled, saved and drawn, so no thread uses a recycled or
     * half-replaced bitmap.
     */
    public final Object drawLock = new Object();

    public VideoPlayer(Context context) {
        this.context = context;
        audioPlayer = new AudioStreamPlayer();
        audioPlayer.play(0);
    }

    /**
     * Builds filesDir/qhlink/sessionId/type and creates the directories if they are absent;
     * sessionId 7 with "capture" gives .../qhlink/7/capture.
     */
    private String getMediaDir(String type) {
        StringBuilder path = new StringBuilder("");
        path.append(context.getApplicationContext().getFilesDir() + "/qhlink/");
        path.append(sessionId);
        path.append("/" + type);
        File dirs = new File(path.toString());
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return path.toString();
    }

    /**
     * Opens the PCM file on the first chunk and deletes any earlier file for the same fileId, so
     * each recording starts empty; later chunks append through the same handle. An IOException is
     * printed and that chunk is lost.
     */
    private void writeAudio(byte[] bytes) {
        try {
            if (audioFile == null) {
                String recordPath = getMediaDir("audio") + "/" + fileId + ".pcm";
                File file = new File(recordPath);
                if (file.exists()) {
                    file.delete();
                }
                audioFile = new RandomAccessFile(recordPath, "rw");
            }
            if (audioFile != null) {
                audioFile.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startThreads() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playAudioLoop();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateFrameLoop();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                displayLoop();
            }
        });
    }

    private void playAudioLoop() {
        while (!stopped) {
            try {
                // Polls every 10 ms instead of blocking in take, so a stop is noticed between
                // chunks.
                if (audioQueue.isEmpty()) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] writeData = audioQueue.take();
                writeAudio(writeData);
                if (!audioMuted) {
                    audioPlayer.write(writeData, writeData.length);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFrameLoop() {
        while (!stopped) {
            try {
                // Checking isEmpty first keeps take from blocking past a stop; with a single
                // consumer the take then returns at once.
                if (!videoQueue.isEmpty()) {
                    byte[] frameData = videoQueue.take();
                    synchronized (drawLock) {
                        if (frameBitmap != null) {
                            // The buffer must hold width*height*2 bytes for RGB_565 (614400 for
                            // 640x480); a shorter frame throws a RuntimeException, which is caught
                            // below so the loop continues.
                            ByteBuffer buffer = ByteBuffer.wrap(frameData);
                            frameBitmap.copyPixelsFromBuffer(buffer);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    private void displayLoop() {
        while (!stopped) {
            try {
                handleCapture();
                drawFrame();
                // A 40 ms pause allows about 25 redraws per second; frames that arrive faster
                // overwrite the bitmap before they are shown.
                SystemClock.sleep(40);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A capture saves to capturePath. A pending record also saves a preview to recordPreviewPath
     * and reports nothing. Both flags are cleared after one save.
     */
    private void handleCapture() {
        if (captureRequested || recordPending) {
            boolean result = false;
            // Both saves run under drawLock so the bitmap cannot be recycled or refilled while it
            // is being encoded.
            synchronized (drawLock) {
                if (recordPending) {
                    CharUtils.saveBitmap(frameBitmap, recordPreviewPath);
                }
                if (captureRequested) {
                    result = CharUtils.saveBitmap(frameBitmap, capturePath);
                }
            }
            if (stateListener != null) {
                // Only a capture is reported; a record preview alone triggers no callback.
                if (captureRequested) {
                    stateListener.onCaptureFinish(result);
                }
            }
            // Both flags are cleared even when saveBitmap failed, so a failed capture is not
            // retried.
            captureRequested = false;
            recordPending = false;
        }
    }

    public void start() {
        stopped = false;
        startThreads();
    }

    public void onVideoData(int sessionid, byte[] data, int dataLen, int width, int height, int timestamp, int frameType) {
        // A timestamp of zero or less keeps the last position, which capture() puts in its file
        // name.
        if (timestamp > 0) {
            position = timestamp;
        }

        // Type 1001 carries no frame; it only asks the display loop to save a record preview.
        if (frameType == 1001) {
            recordPending = true;
            if (stateListener != null) {
                stateListener.onRecordCheck();
            }
        } else {
            if (frameType == 255 && stateListener != null) {
                videoStarted = false;
                stateListener.onVideoEnd();
            }
            if (frameType == 0 && stateListener != null) {
                stateListener.onVideoPlayError();
            }
            if (stateListener != null) {
                stateListener.onPlayPosition(timestamp);
            }
            // Only types 1 and 2 with a non-zero size reach the video queue.
            if (width != 0 && height != 0) {
                if (frameType == 1 || frameType == 2) {
                    // A size change replaces the bitmap under drawLock, so a 1280x720 frame must
                    // then carry 1843200 bytes for its copy to succeed.
                    if (frameWidth != width || frameHeight != height) {
                        synchronized (drawLock) {
                            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                                frameBitmap.recycle();
                                frameBitmap = null;
                            }
                            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        }
                        frameWidth = width;
                        frameHeight = height;
                    }
                    // onVideoStart fires on the first type-1 frame and again only after a type-255
                    // frame resets videoStarted.
                    if (frameType == 1) {
                        if (stateListener != null && !videoStarted) {
                            stateListener.onVideoStart();
                            videoStarted = true;
                        }
                    }
                    try {
                        videoQueue.put(data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (frameType == 3) {
                // Zero-length chunks are skipped, so none reach the file or the player.
                if (dataLen > 0) {
                    try {
                        audioQueue.put(data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Runs on the display thread and holds drawLock for the whole draw. It returns without drawing
     * when drawing is disabled, when there is no view or bitmap, or when lockCanvas gives null.
     * The bitmap is stretched to the full view size.
     */
    public void drawFrame() {
        Canvas canvas = null;
        synchronized (drawLock) {
            if (!drawEnabled) {
                return;
            }
            try {
                if (surfaceView == null || frameBitmap == null) {
                    return;
                }
                canvas = surfaceView.getHolder().lockCanvas();
                if (canvas == null) {
                    return;
                }
                Rect dest = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                canvas.drawBitmap(frameBitmap, null, dest, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally also runs after the early returns; in that case canvas is still
                // null, so nothing is posted.
                try {
                    if (canvas != null) {
                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Only schedules the save, which the display loop performs within about 40 ms and reports
     * through onCaptureFinish; isSuccess only means the request was queued. With fileId 12 and
     * position 3500 the file is capture/12_3500.jpg.
     */
    public OperateResult capture() {
        OperateResult result = new OperateResult();
        try {
            capturePath = getMediaDir("capture") + "/" + fileId + "_" + position + ".jpg";
            captureRequested = true;
            result.isSuccess = true;
        } catch (IllegalArgumentException ex) {
            Log.e("onCapture", "" + ex.getMessage());
            ex.printStackTrace();
            result.isSuccess = false;
        }
        return result;
    }

    /**
     * Fails without a reason code unless videoHandle exists and the absolute value of its handle
     * exceeds 510003. Otherwise a native result of 0 means recording has started, and
     * recordPending saves a preview beside the recording path, for example video/12.jpg.
     */
    public OperateResult startRecord() {
        OperateResult ret = new OperateResult();
        String videoPath = getMediaDir("video") + "/" + fileId;
        if (videoHandle != null && Math.abs(videoHandle.getHandle()) > 510003) {
            int result = NetApi.getInstance().startRecord(videoPath);
            recordPreviewPath = videoPath + ".jpg";
            recording = result == 0;
            recordPending = true;

            ret.isSuccess = recording;
            ret.reasonCode = result;
        } else {
            ret.isSuccess = false;
        }
        return ret;
    }

    public void togglePause() {
        // Sends 1 to pause and 0 to resume, then flips the flag; a result of -1 forces paused to
        // false, so the next call sends 1 again.
        int ret = NetApi.getInstance().pausePlayRecordFile(paused ? 0 : 1);
        paused = !paused;
        if (ret == -1) {
            paused = false;
        }
    }
}
