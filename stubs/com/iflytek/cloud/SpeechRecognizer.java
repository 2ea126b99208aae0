/*
 * Stand-in for the iFlytek cloud speech recognizer (not served, and its cloud service cannot be had). There is no
 * speech engine here: what is "heard" is the text of the system property com.iflytek.cloud.text, handed back word by
 * word (space-separated) as partial results in the JSON shape the callers parse, then a last empty result. With the
 * property unset a session ends with an error (nothing heard). Callbacks arrive on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String HEARD_TEXT_PROPERTY = "com.iflytek.cloud.text";
    static final int ERROR_NO_SPEECH = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        session = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (session != listener) {
                    return;
                }
                listener.onBeginOfSpeech();
                String heard = System.getProperty(HEARD_TEXT_PROPERTY, "").trim();
                if (heard.isEmpty()) {
                    session = null;
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "nothing heard"));
                    return;
                }
                for (String word : heard.split("\\s+")) {
                    listener.onResult(new RecognizerResult(words(word)), false);
                }
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(words("")), true);
                session = null;
            }
        });
        return 0;
    }

    public boolean isListening() {
        return session != null;
    }

    public void stopListening() {
        session = null;
    }

    public void cancel() {
        session = null;
    }

    public boolean destroy() {
        session = null;
        return true;
    }

    private static String words(String text) {
        try {
            JSONArray ws = new JSONArray();
            if (!text.isEmpty()) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("w", text));
                ws.put(new JSONObject().put("cw", cw));
            }
            return new JSONObject().put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
