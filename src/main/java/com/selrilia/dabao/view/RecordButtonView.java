/*
 * Press-and-hold voice recording button with a floating status dialog. When the listener allows a
 * press, ACTION_DOWN stops other audio and starts recording only if the press is near the button
 * center. As handleMove tracks how far the finger has moved, state then switches between 2
 * (recording) and 3 (ready to cancel). A one-second timer reruns handleMove at the last finger
 * position to refresh the volume icon, show a countdown in the last 10 seconds and stop at 30
 * seconds. stopRecording reports a finished or too-short take from state 2, discards it otherwise,
 * and always returns to state 1.
 */
package com.selrilia.dabao.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.manager.AudioPlayer;
import com.selrilia.dabao.manager.RecordManager;
import com.veldevel.lib.util.Logger;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 录音按钮。
 * <p>上滑可取消</p>
 */
public class RecordButtonView extends AppCompatButton {

    // 按钮中心点
    private int downX;
    private int downY;

    /**
     * Last finger position, reused by each timer tick.
     */
    private float lastX;
    private float lastY;

    // 当前状态: 1 空闲, 2 录音中, 3 准备取消
    private int state;

    private Context context;

    private TextView timeView;
    private TextView hintView;
    private ImageView micView;
    private ImageView voiceView;
    private Dialog recordDialog;

    private RecordManager recordManager;
    private Disposable timerDisposable;

    // 录音按钮监听事件，提供了开始录音的判断和录音完成后录音文件的操作
    private RecordListener listener;
    // 是否允许开始录音（基于按下的瞬间）
    private boolean recordAllowed;

    /**
     * Seven volume levels; handleMove indexes this array with the value RecordManager.getVolume
     * returns for a scale of seven.
     */
    private int[] volumeIcons = {R.mipmap.icon_record_v1, R.mipmap.icon_record_v2, R.mipmap.icon_record_v3,
            R.mipmap.icon_record_v4, R.mipmap.icon_record_v5, R.mipmap.icon_record_v6, R.mipmap.icon_record_v7};

    public RecordButtonView(Context context) {
        this(context, null);
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }

    // 初始化
    private void init() {
        createDialog();

        recordManager = RecordManager.getInstance(context);

        state = 1;
    }

    // 是否靠近初始位置
    private boolean isNearStart(float x, float y) {
        // Near means within 300 px horizontally and 30 px vertically of the center; moving 40 px
        // up, for instance, leaves the zone and arms cancellation.
        int offsetX = (int) Math.abs(x - downX);
        int offsetY = (int) Math.abs(y - downY);
        return 300 >= offsetX && 30 >= offsetY;
    }

    private void stopRecording() {
        setSelected(false);
        dismissDialog();

        // The timer is disposed first, so no tick calls handleMove on an ended take.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }

        // Only state 2 with a listener delivers a result; state 3, or no listener, discards the
        // take through cancelRecording.
        if (listener != null && state == 2) {
            String outputPath = recordManager.getOutputPath();
            recordManager.stopRecording();
            long duration = recordManager.getDuration();
            // Takes under 1000 ms are not delivered; the too-short notice goes out only if this
            // gesture was allowed to record.
            if (duration < 1000L) {
                if (recordAllowed) {
                    listener.onRecordTooShort(this, getResources().getString(R.string.qh_message_too_short));
                }
            } else {
                listener.onRecordFinished(this, outputPath, duration);
            }
        } else {
            recordManager.cancelRecording();
        }
        state = 1;
    }

    private boolean handleMove(float x, float y) {
        // A press that never started recording keeps state 1, so moves and ticks change nothing.
        if (state == 1) {
            // 未在录音，忽略移动
            return true;
        }
        // 剩余时间还剩10秒，显示时间
        int remainingSeconds = (int) ((30000L - recordManager.getElapsedTime()) / 1000L);
        if (remainingSeconds <= 0) {
            // At the cap the take is finished here; returning false makes onTouchEvent turn the
            // move into a cancel.
            stopRecording();
            return false;
        }
        if (isNearStart(x, y)) {
            // Below 10 s the icons are replaced by the countdown number.
            if (remainingSeconds < 10) {
                micView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(String.valueOf(remainingSeconds));
            } else {
                micView.setVisibility(View.VISIBLE);
                voiceView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                micView.setImageResource(R.mipmap.icon_record);
                voiceView.setVisibility(View.VISIBLE);
                int volume = recordManager.getVolume(volumeIcons.length);
                int res = volumeIcons[volume];
                voiceView.setImageResource(res);
            }
            hintView.setText(R.string.qh_slide_up_to_cancel);
            // Returning near the center restores state 2 from 3, so a cancel can be undone before
            // release.
            state = 2;
        } else {
            micView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            micView.setImageResource(R.mipmap.icon_record_cancel);
            hintView.setText(R.string.qh_release_to_cancel);
            state = 3;
        }
        // Stored so that timer ticks, which carry no touch position, keep the current near-or-far
        // decision.
        lastX = x;
        lastY = y;
        return true;
    }

    private void createDialog() {
        recordDialog = new Dialog(context, R.style.RecordDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        micView = (ImageView) view.findViewById(R.id.dialog_record_mic_iv);
        voiceView = (ImageView) view.findViewById(R.id.dialog_record_voice_iv);
        timeView = (TextView) view.findViewById(R.id.dialog_record_time_tv);
        hintView = (TextView) view.findViewById(R.id.dialog_record_tv);

        // 隐藏时间
        timeView.setVisibility(View.GONE);

        recordDialog.setContentView(view);
        // Not cancelable, so the back key cannot close it while recording.
        recordDialog.setCancelable(false);
    }

    private void showDialog() {
        // Resets the dialog to the mic and volume icons with the countdown hidden, since a
        // previous take may have left it showing.
        micView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        if (recordDialog != null && !recordDialog.isShowing()) {
            recordDialog.show();
        }
    }

    private void dismissDialog() {
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
    }

    private void startTimer() {
        // Any earlier timer is disposed, so only one drives the dialog.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }

        // 每秒刷新一次录音状态
        timerDisposable = io.reactivex.Flowable.intervalRange(0L, 30000L, 0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // Ticks start with no delay and repeat each second on the main thread, so
                    // handleMove can touch views; the 30 s cap is enforced by handleMove, not by
                    // the tick count.
                    @Override
                    public void accept(Long tick) throws Exception {
                        handleMove(lastX, lastY);
                    }
                });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int width = right - left;
            int height = bottom - top;

            // The center is recomputed only when the bounds change.
            downX = width / 2;
            downY = height / 2;
            int outerRadius = Math.min(width, height) / 4;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logInfo("RecordView", "onTouchEvent,action=" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A listener must be set before the first touch, because this call has no null
                // check.
                recordAllowed = listener.canStartRecord();
                if (recordAllowed) {
                    // 如果有其他音频在播放，停止播放
                    AudioPlayer.getInstance().stop();
                    micView.setImageResource(R.mipmap.icon_record);
                    hintView.setText(R.string.qh_slide_up_to_cancel);

                    // 只有在初始位置附近并成功开始录音时才处理
                    if (isNearStart(event.getX(), event.getY()) && recordManager.startRecording()) {
                        state = 2;
                        showDialog();
                        // 开启计时器
                        setSelected(true);
                        startTimer();

                        lastX = event.getX();
                        lastY = event.getY();

                        return true;
                    }
                    // Returning false for DOWN means this view gets no further events from the
                    // gesture, so a press away from the center or a failed start does nothing
                    // more.
                    return false;
                }
                // Still consumes the gesture. The later UP finds state 1 and reports nothing.
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean moveAllowed = handleMove(event.getX(), event.getY());
                if (!moveAllowed) {
                    // Once the cap has stopped the take, the event is relabelled as a cancel and
                    // left unconsumed.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling finishes or discards depending on state. In state 1 the
                // take has already ended, so its delivered file is kept.
                if (state != 1) {
                    stopRecording();
                }
                return true;
            default:
                return true;
        }
    }

    public void setOnRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * All callbacks run on the main thread, from touch handling or from the main-thread timer:
     * canStartRecord on every press, and onRecordTooShort or onRecordFinished from stopRecording.
     */
    public interface RecordListener {
        /**
         * 根据当前逻辑，判断是否可以进行录音操作
         *
         * @return boolean
         */
        boolean canStartRecord();

        /**
         * 录音过短的事件通知
         */
        void onRecordTooShort(View v, String toast);

        /**
         * 录音完成事件通知
         *
         * @param path     录音文件的存储路径
         * @param duration 时长
         */
        void onRecordFinished(View v, String path, long duration);
    }
}
