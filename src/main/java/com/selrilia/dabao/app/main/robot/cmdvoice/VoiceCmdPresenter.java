/*
 * Captures speech, turns the recognizer's JSON into text in the view's input field, sends text
 * commands to the current device and loads the saved phrases. startVoiceInput clears the buffer
 * and starts the SpeechHelper. Recognizer callbacks append parsed words to resultBuffer, and
 * stopVoiceInput releases the helper and copies the buffer into the input field. The listening
 * flag links the two: releasing the button clears it, and the next partial result then ends the
 * session. Sending and loading each run one step on a new thread and deliver the result on the
 * main thread.
 */
package com.selrilia.dabao.app.main.robot.cmdvoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.RobotSmsActivity;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.database.RobotSmsDao;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.util.SpeechHelper;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCmdPresenter extends BasePresenter implements PermissionUtil.PermissionCallback, SpeechHelper.RecognitionListener {
    private VoiceCmdView view;
    private SpeechHelper speechHelper;
    /**
     * Holds the words from one listening session; it is emptied on start and after each flush.
     */
    private StringBuilder resultBuffer = new StringBuilder("");
    /**
     * True from the press until the button is released or the session stops.
     */
    private boolean listening = false;
    private RobotSmsDao smsManager;

    public VoiceCmdPresenter(VoiceCmdView view, Context context) {
        super(context);
        this.view = view;
        // The helper reports recognition events back to this presenter.
        this.speechHelper = new SpeechHelper(this.context);
        this.speechHelper.setListener(this);
        smsManager = RobotSmsDao.getInstance(this.context);
    }

    private void parseRecognizedJson(String resultText) {
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            JSONObject jsonObject = new JSONObject(resultText);
            JSONArray jsonArray = jsonObject.getJSONArray("ws");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only the first candidate of each "cw" array is read, since the inner loop runs
                // once; {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} appends "hello".
                JSONArray candidates = jsonArray.optJSONObject(i).getJSONArray("cw");
                for (int j = 0; j < 1; j++) {
                    String word = candidates.optJSONObject(j).optString("w");
                    stringBuilder.append(word);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.error(null, "stringBuilder=" + stringBuilder.toString());
        // This runs after the catch, so words parsed before a JSONException are kept, and
        // successive partial results pile up in the buffer.
        resultBuffer.append(stringBuilder.toString());
    }


    private synchronized void flushResultToInput() {
        // An empty buffer leaves the field alone, so a session with no recognized words does not
        // erase typed text.
        if (resultBuffer.length() != 0) {
            view.getInputText().setText(resultBuffer.toString());
            // Puts the cursor at the end, and making the field visible lets sendText(true, null)
            // accept it.
            view.getInputText().setSelection(resultBuffer.length());
            view.getInputText().setVisibility(View.VISIBLE);
            resultBuffer.setLength(0);

        }

    }
    private void stopVoiceInput() {
        // Error, final result, end of speech and late partial results all lead here; a second call
        // in one session finds the buffer empty and does not flush again.
        listening = false;
        if (speechHelper != null) {
            speechHelper.release();
        }
        view.getVoiceButton().setImageResource(R.mipmap.eye_mic_white_off);
        view.getVoiceButton().clearAnimation();
        flushResultToInput();
    }

    @Override
    public void onInit(int status) {
        Logger.error(null, "init result=" + status);
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        Logger.error(null, "onerror errorCode=" + errorCode + ",errorDescription=" + errorDescription);
        String message = errorDescription;
        // Only for error code 10118, and only when CharUtils reports a non-Chinese language, is
        // the description replaced by an English message.
        if (errorCode == 10118 && !CharUtils.isChineseLanguage(context)) {
            message = "You don't seem to be speaking";
        }
        view.deliver(message);
        stopVoiceInput();
    }

    @Override
    public void onPermissionResult(int resultCode, boolean result) {
        // Only request code 1007 is handled; a denial shows the permission-denied string and a
        // grant does nothing.
        if (resultCode == 1007) {
            if (!result) {
                view.deliver(context.getString(R.string.permission_is_deny));
            }
        }
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        // Passes the grant results to PermissionUtil with this presenter as the callback.
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    @Override
    public void onResult(String resultText, boolean isLast) {
        Logger.error(null, "onResult resultText=" + resultText + "，isLast=" + isLast);
        if (isLast) {
            parseRecognizedJson(resultText);
            stopVoiceInput();
        } else {
            parseRecognizedJson(resultText);
            // A partial result that arrives after the button was released ends the session, so
            // words spoken before the release are still kept.
            if (!listening) {
                stopVoiceInput();
            }
        }
    }

    public void sendText(boolean isInputText, String eventOrString) {

        // With null, the text comes from the input field and three checks run: visibility (only
        // when isInputText is true), non-empty text and a known device; a phrase argument skips
        // all three.
        if (eventOrString == null) {

            if (view == null) return;
            if (isInputText && view.getInputText().getVisibility() != View.VISIBLE) {
                return;
            }
            if (view.getInputText().getText() == null || TextUtils.isEmpty(view.getInputText().getText().toString())) {
                view.deliver(context.getString(R.string.data_is_null));
                return;
            }
            if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
                Logger.error(null, "未获取到当前设备!! device=" + (view.getCallBack() == null ? "callback null" : "device null"));
                return;
            }
        }

        final String text = eventOrString == null ? view.getInputText().getText().toString() : eventOrString;
        // The network call runs on a new thread; any exception it throws reaches the error
        // consumer and is only logged.
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int emotion = 0;
                // the text is quoted and escaped so that it cannot break the JSON
                String params = String.format(Locale.US, "{\"text\":%s, \"emotion\":%d}", JSONObject.quote(text), emotion);

                Settings settings = new Settings();
                // The device id is narrowed from long to int to fill the uid.
                settings.setUid((int) view.getCallBack().getDeviceInfo().getId().longValue());
                settings.setType(7340289);
                settings.setParams(params);
                long flowNo = CharUtils.nextSeq();
                // The same sequence number is stored in MemoryCache and sent with the command.
                MemoryCache.getInstance().lastAccessTime = flowNo;
                int result = NetApi.getInstance().onSendSettingCMD(settings, flowNo);
                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Result 0 counts as success and clears the field and the host's floating input;
                // any other code is turned into a message by ErrorMessages.
                if (integer == 0) {
                    view.getInputText().setText("");
                    view.clearFloatingInput();
                } else {
                    view.deliver(ErrorMessages.getErrorMessage(context, integer));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(null, "sendText error=" + throwable);
            }
        }));
    }

    public boolean isMoveOutOfBounds(float downX, float downY, float x, float y) {
        // Straight-line distance from the press point: moving from (0,0) to (50,50) gives about
        // 70.7, which is out of bounds, while (60,30) gives about 67.1, which is still inside.
        double dis = Math.sqrt(Math.abs(x - downX) * Math.abs(x - downX) + Math.abs(y - downY) * Math.abs(y - downY));
        return dis > 70;
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onEvent(int eventType) {
    }

    public void onPrepare() {
    }

    public void loadSmsList() {
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, ArrayList<RobotSmsBean>>() {
            @Override
            public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                // The database read runs off the main thread, and its list is passed to
                // showSmsList on the main thread.
                return smsManager.getAllRobotSms();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<RobotSmsBean>>() {
            @Override
            public void accept(ArrayList<RobotSmsBean> robotSmsBeans) throws Exception {
                view.showSmsList(robotSmsBeans);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(null, "loadSmsList error=" + throwable);
            }
        }));
    }

    public void showKeyboardInput() {
            Logger.error(null, "is not InputMode");
            // Making the field visible is what lets a later sendText(true, null) go through.
            view.getInputText().setVisibility(View.VISIBLE);
            view.getInputText().requestFocus();
            KeyboardUtils.toggleKeyboard(context);
            view.setInputMode(true);
    }


    public void startVoiceInput() {
            listening = true;
            resultBuffer.setLength(0);

            // The voice_btn_recoding drawable must be an AnimationDrawable, because it is cast and
            // started right after the helper starts.
            view.getVoiceButton().setImageResource(R.drawable.voice_btn_recoding);
            // Releasing first ends any earlier session before the new one starts.
            speechHelper.release();

            speechHelper.start();
            ((AnimationDrawable) view.getVoiceButton().getDrawable()).start();

    }

    public void resetVoiceButton() {
            // Resets only the flag and the icon; the helper keeps running until a callback calls
            // stopVoiceInput.
            listening = false;
            view.getVoiceButton().setImageResource(R.mipmap.eye_mic_white_off);
            view.getVoiceButton().clearAnimation();

    }

    @Override
    public void onEndOfSpeech() {
        Logger.error(null, "onEnd");
        stopVoiceInput();
    }

    @Override
    public void onBeginOfSpeech() {
        Logger.error(null, "onBegin");
    }

    public void openSmsEditor() {
        // Opens RobotSmsActivity, which the fragment uses once at least one phrase exists.
        Intent intent = new Intent(context, RobotSmsActivity.class);
        context.startActivity(intent);
    }
}
