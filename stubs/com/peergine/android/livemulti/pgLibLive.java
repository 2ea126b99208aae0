package com.peergine.android.livemulti;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Plain stand-in for Peergine's pgLibLive (P2P live audio/video capture and render, a native
 * library that is not served). It carries only the members com.veldevel.lib.live.LiveManager
 * calls. No camera, microphone, codec or renderer is driven and no P2P connection is made: it
 * keeps its state so that the call signalling around it (through NetApi) runs. Start/Stop, the
 * audio/video switches and MessageSend report success while initialised; the views it creates are
 * empty SurfaceViews.
 */
public class pgLibLive {

    public interface OnEventListener {
        void event(String sAct, String sData, String sRender);
    }

    private OnEventListener listener;
    private Context context;
    private boolean initialized;
    private boolean started;
    private boolean videoStarted;
    private boolean audioStarted;
    private SurfaceView view;

    public void SetEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public boolean InitializeEx(int type, String user, String pass, String svrAddr, String relayAddr,
                                int p2pTryTime, String initParam, String videoParam, String audioParam,
                                Context context) {
        this.context = context;
        initialized = context != null && user != null && !user.isEmpty();
        return initialized;
    }

    public SurfaceView WndCreate(int x, int y, int width, int height) {
        if (!initialized) {
            return null;
        }
        if (view == null) {
            view = new SurfaceView(context);
        }
        return view;
    }

    public void WndDestroy() {
        view = null;
    }

    public int Start(String id) {
        if (!initialized) {
            return 1;
        }
        started = true;
        return 0;
    }

    public void Stop() {
        started = false;
        videoStarted = false;
        audioStarted = false;
    }

    public int VideoStart() {
        videoStarted = started;
        return started ? 0 : 1;
    }

    public void VideoStop() {
        videoStarted = false;
    }

    public int AudioStart() {
        audioStarted = started;
        return started ? 0 : 1;
    }

    public void AudioStop() {
        audioStarted = false;
    }

    public int MessageSend(String data, String peer) {
        return started ? 0 : 1;
    }

    public void Clean() {
        Stop();
        listener = null;
        initialized = false;
        context = null;
    }
}
