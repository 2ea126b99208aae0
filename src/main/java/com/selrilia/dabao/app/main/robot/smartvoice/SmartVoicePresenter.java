/*
 * Drives hold-to-talk voice input: it starts and releases a SpeechHelper recognizer, collects the
 * recognised words into a buffer, and sends the buffered text to the current device as a settings
 * command through NetApi. The fragment calls startRecording on press and cancelRecording on
 * release; the recognizer's callbacks then call stopRecording, which releases the recognizer,
 * restores the button and flushes the buffer. The recording flag and the buffer are the state
 * shared between touch handlers and recognizer callbacks, and start, stop and flush are
 * synchronized. A separate tap counter sends a fixed string after three quick taps.
 */
package com.selrilia.dabao.app.main.robot.smartvoice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.util.SpeechHelper;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartVoicePresenter extends BasePresenter implements PermissionUtil.PermissionCallback, SpeechHelper.RecognitionListener {

    private SmartVoiceView view;
    /**
     * Holds text parsed from recognizer results since the last start; cleared on start and after
     * each flush.
     */
    private StringBuilder resultBuffer = new StringBuilder("");
    /**
     * True between startRecording and a cancel or stop; onResult uses it to tell whether the user
     * has already let go.
     */
    private boolean recording;
    private SpeechHelper recognizer;
    private long lastClickTime = 0;
    private int clickCount = 0;

    public SmartVoicePresenter(SmartVoiceView view, Context context) {
        super(context);
        this.view = view;
        recording = false;
        // The recognizer is created once per presenter and reports back to this object through its
        // listener methods.
        recognizer = new SpeechHelper(context);
        recognizer.setListener(this);
    }

    public void init() {

    }

    public void onRapidClick() {
        // Example: taps at 0 s, 1.0 s and 2.0 s raise the count to 1 and then 2, so the preset
        // text goes out on the third tap. A slower tap resets the count.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1500) {
            clickCount++;
        } else {
            clickCount = 0;
        }
        // Stamped on every tap, so the 1.5 second window is measured from the previous tap, not
        // the first.
        lastClickTime = System.currentTimeMillis();

        //连续快速点击时发送预设文本
        if (clickCount == 2) {
            sendText(context.getString(R.string.voice_string_1));
            clickCount = 0;
        }
    }

    /**
     * 显示声音录制动画并开始录制语音
     */
    public synchronized void startRecording() {
        recording = true;
        resultBuffer.setLength(0);
        view.getVoiceButton().setImageResource(R.drawable.voice_btn_recoding);
        // Releasing first ends any session still open before a new one starts.
        recognizer.release();
        recognizer.start();
        // The cast works because the recording drawable was set just above; it must be an
        // animation drawable or this throws ClassCastException.
        AnimationDrawable ad = ((AnimationDrawable) view.getVoiceButton().getDrawable());
        ad.start();
    }

    /**
     * 停止语音录制；将已识别出的结果发送出去
     */
    public synchronized void stopRecording() {
        recording = false;
        if (null != recognizer) {
            recognizer.release();
        }
        view.getVoiceButton().setImageResource(R.drawable.bg_smartvoice_btn);
        view.getVoiceButton().clearAnimation();
        flushResult();
    }

    /**
     * 取消录制状态，恢复按钮图标
     */
    public void cancelRecording() {
        // Unlike stopRecording, this keeps the recognizer running and sends nothing; the buffer is
        // flushed when a later callback calls stopRecording.
        recording = false;
        view.getVoiceButton().setImageResource(R.drawable.bg_smartvoice_btn);
        view.getVoiceButton().clearAnimation();
    }

    /**
     * 解析语音识别结果
     */
    private void parseResult(String json) {
        // Expects {"ws":[{"cw":[{"w":...}]},...]} and joins the first candidate word of each
        // entry; for example two entries with w values "打开" and "灯" add "打开灯". On a JSONException
        // the words joined before the failure are still appended.
        StringBuilder ret = new StringBuilder("");
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.optJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.optJSONObject(0);
                ret.append(obj.optString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultBuffer.append(ret.toString());
    }

    /**
     * 将要发送的文本
     */
    private void sendText(String result) {
        Logger.error(null, "将要发送 result=" + result);
        if (view.getCallBack() != null && view.getCallBack().getDeviceInfo() != null) {
            disposables.add(Flowable.just(result)
                    .map(new Function<String, Integer>() {
                        @Override
                        public Integer apply(String text) throws Exception {
                            // Double quotes are among the stripped characters, so they cannot
                            // close the JSON string early; for example "你好，世界。" becomes
                            // {"text":"你好世界"}.
                            Pattern pattern = Pattern.compile("[.,\"\\?!:',，。]");
                            Matcher match = pattern.matcher(text);
                            text = match.replaceAll("");
                            String jsonStr = String.format(Locale.US, "{\"text\":\"%s\"}", text);
                            Settings settings = new Settings();
                            settings.setCompanyId(view.getCallBack().getCompanyId());
                            settings.setCompanyMode(DabaoHelper.getCompanyMode());
                            settings.setUid(view.getCallBack().getDeviceInfo().getId().intValue());
                            settings.setType(7340290);
                            settings.setParams(jsonStr);
                            Logger.error(null, "text=" + jsonStr);
                            // A fresh sequence number goes both to the send call and to the shared
                            // MemoryCache field.
                            long cmdNo = CharUtils.nextSeq();
                            MemoryCache.getInstance().lastAccessTime = cmdNo;
                            return NetApi.getInstance().onSendSettingCMD(settings, cmdNo);
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        public void handleResult(Integer result) throws Exception {
                            // Zero counts as success; any other code is turned into a message and
                            // shown, which runs on the Android main thread because of observeOn.
                            if (result != 0) {
                                view.deliver(ErrorMessages.getErrorMessage(context, result));
                            }
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            handleResult((Integer) o);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures in the map step end up here and are only logged.
                            Logger.error(null, "send error=" + throwable);
                        }
                    }));
        } else {
            // Without a callback or device the text is dropped after logging.
            Logger.error(null, "未获取到当前设备!! device=" + (view.getCallBack() == null ? "callback null" : "device null"));
        }
    }

    private synchronized void flushResult() {
        if (resultBuffer.length() != 0) {
            sendText(resultBuffer.toString());
            // Clearing after sending means a second stop call finds the buffer empty and sends
            // nothing.
            resultBuffer.setLength(0);
        }
    }

    /**
     * 判断滑动距离是否超出范围
     */
    public boolean isMoveOutOfRange(float downX, float downY, float eventX, float eventY) {

        float X = Math.abs(eventX - downX);
        float Y = Math.abs(eventY - downY);

        // Distance from the press point in pixels; for example a move of 42 by 56 gives exactly 70
        // and stays in range, while 60 by 60 gives about 84.9 and is out.
        if (Math.sqrt(X * X + Y * Y) > 70) {
            return true;
        }
        return false;
    }

    @Override
    public void onInit(int ret) {
        Logger.error(null, "init result=" + ret);
    }

    @Override
    public void onError(int errorCode, String description) {
        Logger.error(null, "onerror errorCode=" + errorCode + ",errorDescription=" + description);
        view.deliver(description);
        // Any text already parsed is still sent by this stop.
        stopRecording();
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onEvent(int eventType) {

    }

    @Override
    public void onBeginOfSpeech() {
        Logger.error(null, "onBegin");
    }

    @Override
    public void onEndOfSpeech() {
        Logger.error(null, "onEnd");
        stopRecording();
    }

    @Override
    public void onResult(String resultText, boolean bIsLast) {
        Logger.error(null, "onResult resultText=" + resultText + "，isLast=" + bIsLast);
        // The final result's own text is parsed and sent together with earlier partial results.
        if (bIsLast) {
            parseResult(resultText);
            stopRecording();
        } else {
            parseResult(resultText);
            // A partial result arriving after the button was released finishes the session at
            // once, sending the buffer.
            if (!recording) {
                stopRecording();
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // Only request code 1003 is handled; a grant shows nothing.
        if (requestCode == 1003) {
            if (!granted) {
                view.deliver(context.getString(R.string.permission_is_deny));
            }
        }
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        // Hands the raw grant results to PermissionUtil with this presenter as the callback.
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }
}
