/*
 * Keeps one process-wide floating label that says an audio or video chat is running; tapping the
 * label reopens VideoActivity. show inflates the view on first use and adds it to the
 * WindowManager, and hide removes it only while it is attached. hasOverlayPermission decides
 * through a reflective app-ops check whether such a window may be shown.
 */
package com.selrilia.dabao.app.main.message.chat.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.lib.util.Logger;

import java.lang.reflect.Method;

public class VideoManager {

    private static VideoManager instance;
    private Context appContext;
    private WindowManager windowManager;
    private View floatView;
    private TextView textView;

    private VideoManager(Context context) {
        this.appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Lazily creates the single instance under a class lock from the application context. Contexts
     * passed on later calls are ignored.
     */
    public static VideoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void createView() {
        floatView = LayoutInflater.from(appContext).inflate(R.layout.pop_video_child, null);
        textView = (TextView) floatView.findViewById(R.id.video_child_text_tv);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("VideoManager", "VideoManager, Click");
                VideoActivity.start(appContext);
            }
        });

    }

    public void hide() {
        // getParent is non-null only while the view is attached, so hide does nothing before show
        // or when called twice in a row.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
    }

    /**
     * Each call adds the view again, so hide must run between two shows, because WindowManager
     * rejects a view that is already attached.
     */
    public void show(int type) {
        Logger.logInfo("VideoManager", "show");
        if (floatView == null) {
            createView();
        }
        // The audio type shows the audio label; every other type shows the video label.
        int textId = type == DBChat.TYPE_LIVE_AUDIO ? R.string.qh_audio_chatting : R.string.qh_video_chatting;
        textView.setText(textId);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touch-modal, so input focus and touches outside the small label
        // stay with the window beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT;

        windowManager.addView(floatView, params);
    }

    public boolean hasOverlayPermission() {
        // Below KitKat the check is skipped and permission is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //安卓4.4以前统一放行
            return true;
        } else {
            try {
                Object object = appContext.getSystemService(Context.APP_OPS_SERVICE);
                if (object != null) {
                    // checkOp is found by reflection and called for this app's package. A zero
                    // result counts as permitted, and a missing service or any exception yields
                    // false.
                    Method method = object.getClass().getMethod("checkOp", int.class, int.class, String.class);
                    if (method != null) {
                        Object value = method.invoke(object, 24, Binder.getCallingUid(), appContext.getPackageName());
                        return (value != null && ((int) value) == 0);
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

}
