/*
 * Turns held-mic speech into text, sends typed or quick-phrase text to a device as a settings
 * command, and loads stored phrases for the screen. startVoice checks the record permission and
 * starts the SpeechHelper; results arrive in onResult, are parsed into resultBuilder, and are
 * moved into the view's input box by flushResult whenever resetVoiceState runs, which also happens
 * on errors and end of speech. The listening flag links press and recognizer: stopVoice only
 * clears it, so a later partial result flushes at once. Database reads and the network send run on
 * a new thread and report back on the main thread.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice;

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
import com.selrilia.dabao.util.DabaoHelper;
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

public class VoicePresenter extends BasePresenter implements PermissionUtil.PermissionCallback, SpeechHelper.RecognitionListener {
    private VoiceCmdView view;
    private SpeechHelper recognizer;
    /**
     * Text gathered from recognition callbacks since the last flush; cleared at startVoice and
     * after each flush.
     */
    private StringBuilder resultBuilder = new StringBuilder("");
    /**
     * True from a permitted startVoice until stopVoice or resetVoiceState; onResult reads it to
     * decide whether a partial result is flushed at once.
     */
    private boolean listening = false;
    private RobotSmsDao smsRepository;

    public VoicePresenter(VoiceCmdView view, Context context) {
        super(context);
        this.view = view;
        recognizer = new SpeechHelper(this.context);
        recognizer.setListener(this);
        smsRepository = RobotSmsDao.getInstance(this.context);
    }

    /**
     * Takes only the first candidate of each "ws" entry:
     * {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} appends "hello". On a JSON error, the
     * words already read are still appended.
     */
    private void parseResult(String recognizerResult) {
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            JSONObject resultObject = new JSONObject(recognizerResult);
            JSONArray mArray = resultObject.getJSONArray("ws");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject items = mArray.optJSONObject(i);
                JSONArray candidates = items.getJSONArray("cw");
                for (int j = 0; j < 1; j++) {
                    JSONObject candidate = candidates.optJSONObject(j);
                    stringBuilder.append(candidate.optString("w"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.error(null, "stringBuilder=" + stringBuilder.toString());
        resultBuilder.append(stringBuilder.toString());
    }

    /**
     * Ends a recognition round: releases the recognizer, restores the idle mic icon and moves
     * collected text into the input box.
     */
    private void resetVoiceState() {
        listening = false;
        if (recognizer != null) {
            recognizer.release();
        }
        view.getVoiceButton().setImageResource(R.mipmap.eye_mic_white_off);
        view.getVoiceButton().clearAnimation();
        flushResult();
    }

    /**
     * Does nothing when no text was collected, so an empty round leaves the box as it was;
     * otherwise shows the box, puts the cursor at the end and empties the buffer.
     */
    private synchronized void flushResult() {
        if (resultBuilder.length() != 0) {
            view.getInputText().setText(resultBuilder.toString());
            view.getInputText().setSelection(resultBuilder.length());
            view.getInputText().setVisibility(View.VISIBLE);
            resultBuilder.setLength(0);
        }
    }

    @Override
    public void onInit(int initResult) {
        Logger.error(null, "init result=" + initResult);
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        Logger.error(null, "onerror errorCode=" + errorCode + ",errorDescription=" + errorDescription);
        // Descriptions are shown as given, except code 10118 outside a Chinese locale, which gets
        // a fixed English message; every error also ends the round.
        if ((errorCode != 10118) || CharUtils.isChineseLanguage(context)) {
            view.deliver(errorDescription);
        } else {
            view.deliver("You don't seem to be speaking");
        }
        resetVoiceState();
    }

    @Override
    public void onPermissionResult(int requetCode, boolean grantResult) {
        // 1007 is the request code startVoice uses; only a refusal is reported.
        if (requetCode == 1007 && !grantResult) {
            view.deliver(context.getString(R.string.permission_is_deny));
        }
    }

    public void onPermissionsResult(int requestCode, int[] grantResults){
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    @Override
    public void onResult(String resultText, boolean isLast) {
        Logger.error(null, "onResult resultText=" + resultText + "，isLast=" + isLast);
        // The last callback's text is parsed and flushed. Non-final text is collected, and if the
        // button was already released it is flushed at once.
        if (isLast) {
            parseResult(resultText);
            resetVoiceState();
        } else {
            parseResult(resultText);
            if (!listening) {
                resetVoiceState();
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
    }

    @Override
    public void onEvent(int eventType) {
    }

    public void onReady() {
    }

    public void loadPhrases() {
        // Reads every stored phrase on a new thread and hands the list to updateDataList on the
        // main thread; the subscription is kept in the inherited disposables.
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, ArrayList<RobotSmsBean>>() {
            @Override
            public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                return smsRepository.getAllRobotSms();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<RobotSmsBean>>() {
            @Override
            public void accept(ArrayList<RobotSmsBean> integer) throws Exception {
                view.updateDataList(integer);
            }
        }));
    }

    public void showKeyboard() {
        Logger.error(null, "is not InputMode");
        // Shows and focuses the input box before toggling the keyboard, then marks input mode in
        // the view.
        view.getInputText().setVisibility(View.VISIBLE);
        view.getInputText().requestFocus();
        KeyboardUtils.toggleKeyboard(context);
        view.setInputMode(true);
    }

    public void startVoice() {
        // Recording needs RECORD_AUDIO; a refusal is reported through onPermissionResult (request 1007).
        if (!PermissionUtil.requestPermissions(context, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1007)) {
            return;
        }
        listening = true;
        // Drops text left from an earlier round; releasing before start ends any recognizer
        // session still running.
        resultBuilder.setLength(0);
        view.getVoiceButton().setImageResource(R.drawable.voice_btn_recoding);
        recognizer.release();
        recognizer.start();
        // The cast relies on the drawable set above being an AnimationDrawable.
        AnimationDrawable voiceAnim = (AnimationDrawable) view.getVoiceButton().getDrawable();
        voiceAnim.start();
    }

    /**
     * Only marks the press as ended and resets the icon. The recognizer is not stopped here, so
     * later results get flushed as they arrive in onResult.
     */
    public void stopVoice() {
        listening = false;
        view.getVoiceButton().setImageResource(R.mipmap.eye_mic_white_off);
        view.getVoiceButton().clearAnimation();
    }

    @Override
    public void onEndOfSpeech() {
        Logger.error(null, "onEnd");
        resetVoiceState();
    }

    public boolean hasMovedFar(float downX, float downY, float upX, float upY) {
        // Uses straight-line distance: a move of (42, 56) is exactly 70 and does not count, while
        // (50, 60) is about 78.1 and does.
        float x = Math.abs(upX - downX);
        float y = Math.abs(upY - downY);
        return Math.sqrt(x * x + y * y) > 70;
    }

    @Override
    public void onBeginOfSpeech() {
        Logger.error(null, "onBegin");
    }

    public void openSmsEdit() {
        Intent smsIntent = new Intent(context, RobotSmsActivity.class);
        context.startActivity(smsIntent);
    }

    public void sendText(boolean isInputText, String fastCmd) {
        // A non-null fastCmd is a quick phrase and skips these checks. Typed text needs a visible
        // box when isInputText is true, non-empty content, and a callback with a device.
        if (fastCmd == null) {
            if (view == null || (isInputText && view.getInputText().getVisibility() != View.VISIBLE)) {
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

        // Typed text is read from the box at this moment and captured as a final string for the
        // background step.
        final String content = fastCmd == null ? view.getInputText().getText().toString() : fastCmd;
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // JSONObject.quote escapes the text, so He said "hi" becomes {"text":"He said
                // \"hi\"", "emotion":0}.
                String params = String.format(Locale.US,"{\"text\":%s, \"emotion\":%d}",JSONObject.quote(content),0);
                Settings settings = new Settings();
                // Company id and device id come from the view's callback, read on the background
                // thread.
                settings.setCompanyId(view.getCallBack().getCompanyId());
                settings.setCompanyMode(DabaoHelper.getCompanyMode());
                settings.setParams(params);
                settings.setUid(view.getCallBack().getDeviceInfo().getId());
                settings.setType(7340289);
                // The sequence number sent with the command is also stored as the cache's
                // lastAccessTime.
                long sequence = CharUtils.nextSeq();
                MemoryCache.getInstance().lastAccessTime = sequence;
                int returnValue= NetApi.getInstance().onSendSettingCMD(settings,sequence);
                return returnValue;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Integer result = (Integer)o;
                // A return value of 0 clears both the fragment's box and the host's floating
                // input; any other value is shown through ErrorMessages.
                if (result == 0){
                    view.getInputText().setText("");
                    view.clearFloatingInput();
                }else{
                    view.deliver(ErrorMessages.getErrorMessage(context,result));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions thrown in the background step end here and are only logged.
                Logger.error(null, "sendText error=" + throwable);
            }
        }));
    }
}
