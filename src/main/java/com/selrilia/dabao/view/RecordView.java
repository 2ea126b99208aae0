/*
 * Turns this image into a hold-to-record voice button that shows a dialog while recording. A press
 * inside the central circle stops audio playback, starts recording through the shared
 * RecordManager, shows the dialog and starts a one-second main-thread ticker. Each move and each
 * tick call updateSlide, which switches the dialog between a volume level, a countdown for the
 * last ten seconds and a cancel prompt, depending on where the finger is, and sets recordState.
 * Release or cancel calls stopRecording, which either hands the file to the listener or discards
 * the recording.
 */
package com.selrilia.dabao.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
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
import com.veldevel.lib.util.ScreenUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RecordView extends AppCompatImageView {

    /**
     * Ordered icons from v1 to v7; updateSlide picks one by the index that getVolume returns for
     * this array's length.
     */
    private int[] volumeIcons = new int[]{
            R.mipmap.icon_record_v1,
            R.mipmap.icon_record_v2,
            R.mipmap.icon_record_v3,
            R.mipmap.icon_record_v4,
            R.mipmap.icon_record_v5,
            R.mipmap.icon_record_v6,
            R.mipmap.icon_record_v7
    };

    private RecordManager recordManager;
    private RecordListener listener;

    private int centerX;
    private int centerY;
    /**
     * Starting value only; onLayout replaces it with a quarter of the shorter side, so a 200x120
     * view gets a radius of 30.
     */
    private int radius = ScreenUtils.dpToPx(40.0F);

    private ImageView micView;
    private ImageView voiceView;
    private TextView timeView;
    private TextView tipView;


    private Context context;
    private Dialog dialog;
    /**
     * Only state 2 at release delivers a recording; stopRecording cancels the recording in states
     * 1 and 3.
     */
    private int recordState;//1：normal,2:手指在按钮上按下,3：手指移出录音按钮,此时松开取消录音
    /**
     * Last touch position, which timer ticks reuse so the dialog keeps refreshing while the finger
     * is still.
     */
    private float lastX;
    private float lastY;

    private Disposable timerDisposable;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The dialog and its child views are built here, before any touch event can use micView,
     * tipView and the others.
     */
    private void init() {
        initDialog();
        recordManager = RecordManager.getInstance(context);
        recordState = 1;
    }

    /**
     * 手指是否在按钮区域
     */
    private boolean isInsideCircle(float x, float y) {
        // The distance is cut to an int before the inclusive comparison, so a touch at offset
        // (3,4) gives 5 and counts as inside when the radius is 5.
        int distance = (int) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        return radius >= distance;
    }

    private void stopRecording() {
        setSelected(false);
        dismissDialog();

        // The ticker is disposed first so no later tick can call updateSlide after the recording
        // ends.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        if (listener != null && recordState == 2) {
            String path = recordManager.getOutputPath();
            recordManager.stopRecording();
            long duration = recordManager.getDuration();
            // Recordings shorter than 1000 ms are reported with a message instead of a path; any
            // other case goes to onFinish with the path read before stopping.
            if (duration < 1000) {
                listener.onTooShort(RecordView.this, getResources().getString(R.string.qh_message_too_short));
            } else {
                listener.onFinish(RecordView.this, path, duration);
            }
        } else {
            recordManager.cancelRecording();
        }

        recordState = 1;

    }

    private boolean updateSlide(float x, float y) {
        // Seconds left of a 30 s limit: 21500 ms elapsed gives 8. Integer division truncates
        // toward zero, so second first drops below 0 once more than 31000 ms have elapsed.
        int second = (int) ((30000L - recordManager.getElapsedTime()) / 1000L);
        if (second < 0) {
            // Returning false lets onTouchEvent mark the current move as a cancel.
            stopRecording();
            return false;
        }
        if (isInsideCircle(x, y)) {
            // With under ten seconds left, the number replaces the mic and volume icons.
            if (second < 10) {
                /**
                 * 录音倒计时显示
                 */
                micView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(String.valueOf(second));
            } else {
                /**
                 *音量大小显示
                 */
                micView.setVisibility(View.VISIBLE);
                voiceView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);

                micView.setImageResource(R.mipmap.icon_record);
                voiceView.setVisibility(View.VISIBLE);

                int index = recordManager.getVolume(volumeIcons.length);
                int id = volumeIcons[index];

                voiceView.setImageResource(id);
            }
            tipView.setText(R.string.qh_slide_up_to_cancel);
            // Moving back inside the circle restores state 2, so a later release sends the
            // recording again.
            recordState = 2;
        } else {
            micView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            micView.setImageResource(R.mipmap.icon_record_cancel);
            tipView.setText(R.string.qh_release_to_cancel);
            // In state 3 a release goes to the cancelRecording branch of stopRecording.
            recordState = 3;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 初始化录音DiAlog
     */
    private void initDialog() {
        // The dialog is built once and reused for every press; making it non-cancelable keeps the
        // back key from closing it mid-recording.
        dialog = new Dialog(context, R.style.RecordDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        micView = (ImageView) view.findViewById(R.id.dialog_record_mic_iv);
        voiceView = (ImageView) view.findViewById(R.id.dialog_record_voice_iv);
        timeView = (TextView) view.findViewById(R.id.dialog_record_time_tv);
        tipView = (TextView) view.findViewById(R.id.dialog_record_tv);
        timeView.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
    }

    /**
     * Resets the dialog to volume mode, because an earlier session may have left it showing the
     * countdown or the cancel icon.
     */
    private void showDialog() {
        micView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 每秒刷新一次录音状态
     */
    private void startTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // The first tick fires at once, then one fires every second on the main thread, so view
        // updates are allowed. The 30000-tick range outlasts any session, which ends through
        // updateSlide's limit check or a release.
        timerDisposable = io.reactivex.Flowable.intervalRange(0L, 30000L, 0L, 1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    public void onTick(Long time) throws Exception {
                        updateSlide(lastX, lastY);
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        onTick((Long) o);
                    }
                });

    }

    public void setOnRecordListener(RecordListener l) {
        listener = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The center and radius are recomputed only when the bounds change.
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            centerX = width / 2;
            centerY = height / 2;
            radius = Math.min(width, height) / 4;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logInfo("RecordView", "onTouchEvent,action=" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any playback is stopped before recording starts.
                AudioPlayer.getInstance().stop();

                micView.setImageResource(R.mipmap.icon_record);
                tipView.setText(R.string.qh_slide_up_to_cancel);
                // Returning false on a down event means this view receives no further events of
                // that gesture, so a press outside the circle or a failed start does nothing more.
                if (isInsideCircle(event.getX(), event.getY()) && recordManager.startRecording()) {
                    recordState = 2;
                    showDialog();
                    setSelected(true);

                    startTimer();

                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves while idle are ignored. When updateSlide returns false, the recording has
                // already been stopped, so the event is turned into a cancel and declined.
                if (recordState != 1 && !updateSlide(event.getX(), event.getY())) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an active session is stopped, so a stray release while idle does nothing.
                if (recordState != 1) {
                    stopRecording();
                }
                break;
        }
        return true;
    }

    /**
     * Callbacks receive this view; onFinish also gets the file path and the duration in
     * milliseconds.
     */
    public interface RecordListener {
        void onTooShort(View view, String tip);

        /**
         * 录音结束回调
         */
        void onFinish(View view, String path, long duration);
    }
}
