/*
 * Camera preview surface that turns a tap into a focus request. onTouchEvent checks, through the
 * MovieRecorderView wired in by setTouchFocus, that an open camera supports auto focus.
 * focusOnPoint then maps the tap into the camera's -1000..1000 area space, and setFocusArea runs
 * one auto-focus pass. The focus mode in effect at the first tap is remembered and restored by
 * each pass's callback, while the recorder view draws the tap indicator. Taps do nothing until
 * setTouchFocus has been called.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 触屏对焦
 */

public class FocusSurfaceView extends SurfaceView {

    public FocusSurfaceView(Context context) {
        super(context);
    }

    public FocusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Supplies the camera, its parameters, the preferred focus mode and the indicator animation;
     * while it is null, taps are ignored.
     */
    private MovieRecorderView recorderView;

    /**
     * Read on the first tap only; every later auto-focus pass restores this value.
     */
    private String originalFocusMode;

    /**
     * 对焦函数
     */
    private void focusOnPoint(int x, int y, Camera camera) {
        // Builds a 200x200 pixel square around the tap and scales it into camera area space.
        // Example on a 1080-wide view: x = 540 gives left = 440*2000/1080 - 1000 = -186 and right
        // = 640*2000/1080 - 1000 = 185.
        int areaMin = -1000;
        int areaMax = 1000;

        //计算出区域
        Rect touchRect = new Rect(
                x - 100,
                y - 100,
                x + 100,
                y + 100);

        //将Rect的大小限定在-1000,1000之间
        int left = touchRect.left * 2000 / getWidth() - 1000;
        int top = touchRect.top * 2000 / getHeight() - 1000;
        int right = touchRect.right * 2000 / getWidth() - 1000;
        int bottom = touchRect.bottom * 2000 / getHeight() - 1000;

        // Keeps the edges inside the -1000..1000 range that Camera.Area uses: left and top are
        // held from below, right and bottom from above.
        left = left < areaMin ? areaMin : left;
        top = top < areaMin ? areaMin : top;
        right = right > areaMax ? areaMax : right;
        bottom = bottom > areaMax ? areaMax : bottom;

        Rect focusRect = new Rect(left, top, right, bottom);
        // Any exception from the camera calls is printed and the tap is otherwise dropped.
        try {
            setFocusArea(focusRect, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setFocusArea(Rect rect, Camera mCamera) {
        if (TextUtils.isEmpty(originalFocusMode)) {
            originalFocusMode = mCamera.getParameters().getFocusMode();
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(recorderView.findFocusMode(parameters));//preferred

        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(rect, 1000));
        // Areas are set only when the camera reports at least one focus area; otherwise the pass
        // focuses without a region.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }

        //自动对焦
        mCamera.cancelAutoFocus();
        // Any running focus is cancelled first, so the new mode and area start a fresh autoFocus
        // pass.
        mCamera.setParameters(parameters);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera2) {
                // Runs when the pass ends, whether or not it succeeded, and puts back the mode
                // saved on the first tap.
                Camera.Parameters parameters = camera2.getParameters();
                parameters.setFocusMode(originalFocusMode);
                camera2.setParameters(parameters);
            }
        });
    }

    /**
     * Always consumes the event. Only ACTION_DOWN focuses, and only once a recorder view with
     * camera and parameters is wired and supports auto focus. The area and the indicator both use
     * view-local coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                if (recorderView!= null && recorderView.getCameraParameters() != null &&
                        recorderView.getCamera() != null) {
                    //检查是否支持自动对焦
                    List<String> focusModes = recorderView.getCameraParameters().getSupportedFocusModes();
                    if (focusModes != null && recorderView.supportsFocusMode(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                        int newX = (int) x;
                        int newY = (int) y;
                        focusOnPoint(newX, newY, recorderView.getCamera());
                        recorderView.showFocusAnimation(x, y);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setTouchFocus(MovieRecorderView recorderView) {
        this.recorderView = recorderView;
    }

}
