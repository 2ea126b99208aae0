/*
 * Wraps an iFlytek SpeechRecognizer for one listening session and forwards its callbacks to a
 * single RecognitionListener. start creates the recognizer; when the engine reports init code 0 it
 * sets the parameters and begins listening. release stops and destroys the recognizer. setListener
 * may be called before or after start, since each callback reads the field when it fires.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 这里对语音识别做个封装,目前语音识别用的是科大讯飞(https://www.xfyun.cn)
 */
public class SpeechHelper {

    private Context context;
    private SpeechRecognizer recognizer;
    /**
     * May be null; every forwarded callback checks it, so events that arrive with no listener set
     * are dropped.
     */
    private RecognitionListener listener;

    public interface RecognitionListener {
        void onInit(int code);

        void onBeginOfSpeech();

        void onEndOfSpeech();

        void onResult(String recognizerResult, boolean isLast);

        void onError(int errorCode, String errorDescription);

        void onVolumeChanged(int volume);

        void onEvent(int eventType);
    }

    public SpeechHelper(Context context) {
        this.context = context;
    }

    private void configureParams() {
        if (recognizer != null) {
            // 清空参数
            recognizer.setParameter("params", null);
            recognizer.setParameter("engine_type", "cloud");
            if ("mandarin".equals("en_us")) {
                // 设置语言
                recognizer.setParameter("language", "en_us");
            } else {
                // 设置语言
                recognizer.setParameter("language", "zh_cn");
                // 设置语言区域
                recognizer.setParameter("accent", "mandarin");
            }
            // 设置语音前端点检测
            // 静音超时时间，即用户多长时间不说话则当做超时处理
            recognizer.setParameter("vad_bos", "2000");
            // 设置语音后端点检测(尾端静默检测时间，单位毫秒 short)
            recognizer.setParameter("vad_eos", "1800000");
            // 设置标点符号,默认：1（有标点）
            recognizer.setParameter("asr_ptt", "1");
            // 设置音频保存路径
            recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
        }
    }

    public void start() {
        recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // Code 0 means success. On any other code nothing is configured or started, and
                // the listener only receives that code through onInit.
                if (code == 0) {
                    configureParams();
                    // If the field is null at this point, for example after release, listening is
                    // skipped, but onInit is still reported below.
                    if (recognizer == null) return;
                    recognizer.startListening(new RecognizerListener() {
                        @Override
                        public void onBeginOfSpeech() {
                            if (listener != null) {
                                listener.onBeginOfSpeech();
                            }
                        }

                        @Override
                        public void onEndOfSpeech() {
                            if (listener != null) {
                                listener.onEndOfSpeech();
                            }
                        }

                        @Override
                        public void onResult(RecognizerResult arg0, boolean arg1) {
                            if (listener != null) {
                                // The result is forwarded as the raw result string, and the flag
                                // marks the last piece of the session.
                                listener.onResult(arg0.getResultString(), arg1);
                            }
                        }

                        @Override
                        public void onError(SpeechError err) {
                            if (listener != null) {
                                listener.onError(err.getErrorCode(), err.getErrorDescription());
                            }
                        }

                        @Override
                        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
                            if (listener != null) {
                                // Only the event type is forwarded; the other arguments and the
                                // Bundle are dropped.
                                listener.onEvent(arg0);
                            }
                        }

                        @Override
                        public void onVolumeChanged(int arg0, byte[] data) {
                            if (listener != null) {
                                // The volume level is forwarded without the raw audio bytes.
                                listener.onVolumeChanged(arg0);
                            }
                        }
                    });
                }
                if (listener != null) {
                    listener.onInit(code);
                }
            }
        });
    }

    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (recognizer != null) {
            // Listening is stopped before cancel and destroy. Clearing the field lets start be
            // called again and makes a second release do nothing.
            if (recognizer.isListening()) {
                recognizer.stopListening();
            }
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }
}
