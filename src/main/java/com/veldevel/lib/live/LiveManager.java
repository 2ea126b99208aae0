/*
 * Runs a two-way live video and audio session through two pgLibLive instances: one captures the
 * local side under captureId, the other plays the remote side under renderId. The expected order
 * is to construct, call setLayout and the listener setters, run initCapture and initRender, then
 * startCapture and startRender, call sendHeartBeat repeatedly, and finally call release. The init
 * calls create SurfaceViews and place them in the shared FrameLayout only when video is enabled.
 * startRender ends with swapViewLayout, which toggles which view fills the layout and which sits
 * as a small overlay. After release, both instances are null.
 */
package com.veldevel.lib.live;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.peergine.android.livemulti.pgLibLive;

public class LiveManager {
    private pgLibLive captureLive = new pgLibLive(); //采集相关
    private pgLibLive renderLive = new pgLibLive(); //播放视屏相关

    private FrameLayout layout;
    private SurfaceView captureView;
    private SurfaceView renderView;
    private String captureId;
    private String renderId;
    private String ip;
    private boolean videoEnabled; //是否显示视屏因素
    private boolean audioEnabled = false;
    private String heartBeatId;
    private Context context;
    /**
     * Set only by release and read only by sendHeartBeat.
     */
    private boolean released = false;

    /**
     * 1 means the capture view fills the layout; 2 means the render view does.
     */
    private int layoutState;

    /**
     * @param context   上下文
     * @param captureId 捕获者登陆的账号名字
     * @param renderId  被视屏用户的账号名称
     * @param ip        地址
     */
    public LiveManager(Context context, String captureId, String renderId, String ip, boolean videoEnabled) {
        // The four object arguments are required, and the exception message shows which were null.
        if (context == null || captureId == null || renderId == null || ip == null) {
            throw new NullPointerException("context=" + context + ",captureId=" + captureId + ",renderId=" + renderId + ",ip=" + ip);
        }
        Log.i("LiveManager", "LiveManager: captureId=" + captureId + ",renderId=" + renderId + ",ip=" + ip);
        this.context = context;
        this.captureId = captureId;
        this.renderId = renderId;
        this.ip = ip;
        this.videoEnabled = videoEnabled;
        this.layoutState = 1;
    }

    /**
     * 初始化捕获
     */
    public void initCapture() {
        // The instance is null only after release.
        if (captureLive == null) {
            Log.i("LiveManager", "mCaptureLive == null");
            return;
        }
        //初始化语音联系必须使用的配置信息
        if (!initLive(captureLive, 1, captureId, "", ip, "", 3, "(Code){3}(Mode){3}(Rate){66}(Portrait){1}(BitRate){600}(MaxStream){3}(Forward){0}(Debug){1}", context)) {
            Log.i("LiveManager", "initCapture: 初始化失败");
            return;
        }
        //创建SurfaceView
        captureView = captureLive.WndCreate(0, 0, 320, 240);
        Log.i("LiveManager", "initCapture: 采集初始化成功");
        if (videoEnabled) {
            if (captureView != null && layout != null) {
                // 如果已有父容器，则先移除
                ViewParent parent = captureView.getParent();
                // A view with a parent can't be added elsewhere; addView would throw
                // IllegalStateException.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(captureView);
                }
                //全屏添加进layout
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(captureView, params);
                captureView.setVisibility(View.VISIBLE);
            } else
                Log.i("LiveManager", "startCapture: captureView or captureLayout not null");
        }
    }

    public void setLayout(FrameLayout layout) {
        this.layout = layout;
    }

    public void setCaptureEventListener(pgLibLive.OnEventListener listener) {
        if (captureLive != null) {
            captureLive.SetEventListener(listener);
        }
    }

    public void setHeartBeatId(String heartBeatId) {
        // A null or empty id is ignored and the previous id is kept.
        if (heartBeatId != null && heartBeatId.length() > 0) {
            this.heartBeatId = heartBeatId;
        }
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    //初始化一些状态的配置
    public boolean initLive(pgLibLive mLive, int type, String userId, String userName, String ip, String token, int istream, String str_ini_media, Context context) {
        String str_ini_external = "";
        String[] EX_KEY = new String[]{"(InputExternal)", "(OutputExternal)", "(OutputExtCmp)"};
        String[] EX_INFO = new String[]{"(VideoInExternal)", "(VideoOutExternal)", "(VideoOutExtCmp)"};
        // Copies the brace-wrapped value after each external key into the matching EX_INFO name,
        // so "(InputExternal){1}" yields "(VideoInExternal){1}"; neither media string in this
        // class contains these keys, so str_ini_external stays empty.
        for (int i = 0; i < EX_KEY.length; i++) {
            int pos1 = str_ini_media.indexOf(EX_KEY[i]);
            if (pos1 >= 0) {
                // The search starts after the key so the closing brace found belongs to this
                // value.
                int pos2 = str_ini_media.indexOf('}', pos1 + EX_KEY[i].length());
                if (pos2 > 0) {
                    str_ini_external += EX_INFO[i] + str_ini_media.substring(pos1 + EX_KEY[i].length(), pos2 + 1);
                }
            }
        }
        // The result is the library's success flag, which initCapture and initRender use to decide
        // whether to create windows.
        boolean bRet = mLive.InitializeEx(type, userId, userName, ip, token, istream, str_ini_external, str_ini_media, "(MicNo){1}", context);
        return bRet;
    }

    /**
     * 初始化渲染
     */
    public void initRender() {
        if (renderLive == null) {
            Log.i("LiveManager", "mRenderLive == null");
            return;

        } else if (!initLive(renderLive, 0, renderId, "", ip, "", 3, "(MaxStream){0}(Debug){1}", context)) {
            // 初始化失败
            Log.i("LiveManager", "initRender: 初始化失败");
            return;
        }

        Log.i("LiveManager", "initRender: 渲染初始化成功");
        //创建SurfaceView
        renderView = renderLive.WndCreate(0, 0, 320, 240);
        if (videoEnabled) {
            if (renderView != null && layout != null) {
                ViewParent parent = renderView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(renderView);
                }
                // Without explicit params, FrameLayout sizes it to fill the layout too, so both
                // views overlap until swapViewLayout arranges them.
                layout.addView(renderView);
                renderView.setVisibility(View.VISIBLE);
            } else
                Log.i("LiveManager", "initRender: renderView or renderLayout not null");
        }
    }

    public void setRenderEventListener(pgLibLive.OnEventListener listener) {
        if (renderLive != null) {
            renderLive.SetEventListener(listener);
        }
    }

    //双View通话布局调整
    public void swapViewLayout() {
        // Both windows must exist, which requires both inits to succeed, and a layout must be set;
        // otherwise nothing changes.
        if (renderView != null && captureView != null && layout != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(320, 480);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Clearing and re-adding puts the full-size view first and the 320x480 overlay last.
            layout.removeAllViews();
            // 状态1表示采集显示大屏
            if (layoutState == 1) {
                // Moves from state 1 to 2: render fills the layout, and capture becomes the small
                // overlay with its surface ordered on top so it draws above the other SurfaceView.
                layoutState = 2;
                // 增加渲染surface大屏
                //使SurfaceView后面显示 setZOrderOnTop(false);
                renderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                renderView.setZOrderOnTop(false);
                renderView.setZOrderMediaOverlay(false);
                renderView.setLayoutParams(params1);
                layout.addView(renderView);
                // 添加capture surface小屏
                //使surfaceview放到最顶层
                captureView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                captureView.setZOrderOnTop(true);
                captureView.setZOrderMediaOverlay(true);
                // With only RIGHT set, FrameLayout keeps the default top vertical gravity, so the
                // overlay sits top-right.
                params.gravity = Gravity.RIGHT;
                captureView.setLayoutParams(params);
                layout.addView(captureView);
            } else {
                // Moves from state 2 back to 1, with the roles of the two views reversed.
                layoutState = 1;
                // 增加capture surface大屏
                captureView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                captureView.setZOrderOnTop(false);
                captureView.setZOrderMediaOverlay(false);
                captureView.setLayoutParams(params1);
                layout.addView(captureView);
                // 增加渲染surface小屏
                renderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                renderView.setZOrderOnTop(true);
                renderView.setZOrderMediaOverlay(true);
                params.gravity = Gravity.RIGHT;
                renderView.setLayoutParams(params);
                layout.addView(renderView);
            }
        }
    }

    //开始捕获
    public void startCapture() {
        // Only an empty id can reach this check, because the constructor already rejects null.
        if (TextUtils.isEmpty(captureId)) {
            Log.i("LiveManager", "startCapture: captureId not null");
            return;
        }

        Log.i("LiveManager", "startCapture: captureId=" + captureId);
        // The session is started before any media; the results of the media starts are only
        // logged.
        captureLive.Start(captureId);
        if (videoEnabled) {
            Log.i("LiveManager", "startCapture, video=" + captureLive.VideoStart());
        }
        // Capture audio starts only if setAudioEnabled(true) was called before this.
        if (audioEnabled) {
            Log.i("LiveManager", "startCapture, audio=" + captureLive.AudioStart());
        }
    }

    //开始渲染
    public void startRender() {
        if (TextUtils.isEmpty(renderId)) {
            Log.i("LiveManager", "startRender: renderId not null");
            return;
        }

        Log.i("LiveManager", "startRender: renderId=" + renderId);
        renderLive.Start(renderId);

        //播放音频
        if (!audioEnabled) {
            Log.i("LiveManager", "startRender, audio=" + renderLive.AudioStart());
        }
        if (videoEnabled) {
            Log.i("LiveManager", "startRender, video=" + renderLive.VideoStart());
        }

        // Because layoutState starts at 1, the first call leaves the render view full-size and the
        // capture view as the overlay.
        swapViewLayout();
    }

    public void sendHeartBeat() {
        // After release, nothing is sent; the null checks also cover the instances that release
        // cleared.
        if (!released) {
            // 发送心跳
            if (renderLive != null && heartBeatId != null) {
                renderLive.MessageSend("HEART_BEAT", heartBeatId);
                Log.i("liveVideo", "HEART_BEAT mRender:" + heartBeatId);
            }
            // The render side sends whenever an id is set; the capture side also sends only when
            // audio is enabled.
            if (audioEnabled) {
                if (captureLive != null && heartBeatId != null) {
                    captureLive.MessageSend("HEART_BEAT", heartBeatId);
                    Log.i("liveVideo", "HEART_BEAT mRender:" + heartBeatId);
                }
            }
        }
    }

    public void stopCapture() {
        if (captureLive != null) {
            //停止捕获
            if (videoEnabled) {
                captureLive.VideoStop();
            }
            // Audio is stopped whether or not video was enabled.
            captureLive.AudioStop();
        }
    }

    public void stopRender() {
        if (renderLive != null) {
            //停止播放
            if (videoEnabled) {
                renderLive.VideoStop();
            }
            renderLive.AudioStop();
        }
    }

    public void release() {
        // The flag is set first so that heartbeats stop before teardown begins.
        released = true;
        // 销毁渲染
        if (renderLive != null) {
            // The listener is detached before stopping, so no events reach it during teardown.
            renderLive.SetEventListener(null);
            stopRender();
            renderLive.Stop();
            Log.e("liveVideo", "mRenderLive.Stop()");
        }
        if (renderLive != null) {
            Log.e("liveVideo", "mRenderLive->Clean start");
            // The window and native resources are freed only after Stop, and the reference is then
            // cleared, so initRender and setRenderEventListener do nothing afterward.
            renderLive.WndDestroy();
            renderLive.Clean();
            Log.e("liveVideo", "mRenderLive->Clean end");
            renderLive = null;
            Log.e("liveVideo", "mRenderLive = null");
        }

        // 销毁采集
        if (captureLive != null) {
            // The capture side is torn down in the same order as the render side.
            captureLive.SetEventListener(null);
            stopCapture();
            captureLive.Stop();
            Log.e("liveVideo", "mCaptureLive.Stop()");
        }
        if (captureLive != null) {
            Log.e("liveVideo", "mCaptureLive->Clean start");
            captureLive.WndDestroy();
            captureLive.Clean();
            Log.e("liveVideo", "mCaptureLive->Clean end");
            captureLive = null;
            Log.e("liveVideo", "mCaptureLive = null");
        }
    }

    public void clearLayout() {
        // Removes the surfaces from the layout only; the live instances are left untouched.
        if (layout != null) {
            Log.e("liveVideo", "removeAllViews");
            layout.removeAllViews();
        }
    }

    public String getHeartBeatId() {
        return heartBeatId;
    }
}
