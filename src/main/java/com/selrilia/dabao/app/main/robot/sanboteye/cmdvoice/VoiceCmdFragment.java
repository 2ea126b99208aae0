/*
 * Screen for sending commands to a device by holding a mic button, typing text or tapping a stored
 * quick phrase. createView binds the views, initViews wires clicks and touches, and lazyLoad
 * builds the phrase list, its PhraseAdapter and the VoicePresenter, which then carries the
 * recording, sending and loading logic while the fragment forwards UI events to it. The presenter
 * answers through VoiceCmdView, filling dataList via updateDataList and writing into the input
 * box. Methods that use presenter or dataList expect lazyLoad to have run first.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.VoiceWaveView;

import java.util.ArrayList;

public class VoiceCmdFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, VoiceCmdView, PhraseAdapter.PhraseActionListener {
    private VoicePresenter presenter;
    private ImageView keyboardButton, voiceButton, quickTrigger;
    private EditText inputText;
    private Button sendButton, editButton;
    private VoiceWaveView waveView;
    /**
     * Touch-down coordinates, kept so each move event can measure its distance from where the
     * press started.
     */
    private float downX, downY;
    /**
     * Set by the presenter when it opens the keyboard.
     */
    private boolean inputMode = false;

    private FragmentCallBack callBack;
    /**
     * Read only in createView, so setQuickHidden must be called before the view is created for the
     * trigger to be hidden.
     */
    private boolean quickHidden = false;

    private RecyclerView quickPhrases;
    private PhraseAdapter adapter;
    /**
     * Shared with the adapter; after updateDataList it holds RobotSmsBean entries followed by one
     * "addbtn:" marker string.
     */
    private ArrayList<Object> dataList;
    private RelativeLayout quickLayout;


    public VoiceCmdFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_voice_cmd, container, false);
        keyboardButton = (ImageView) view.findViewById(R.id.eye_keyboard_id);
        inputText = (EditText) view.findViewById(R.id.send_text);
        sendButton = (Button) view.findViewById(R.id.send_text_btn);
        voiceButton = (ImageView) view.findViewById(R.id.voice_btn_id);
        waveView = (VoiceWaveView) view.findViewById(R.id.voice_wave_id);
        quickPhrases = (RecyclerView) view.findViewById(R.id.quick_phrases_recycler);
        quickLayout = (RelativeLayout) view.findViewById(R.id.quick_layout);
        editButton = (Button) view.findViewById(R.id.editbtn);
        quickTrigger = (ImageView) view.findViewById(R.id.quick_trigger);
        quickTrigger.setVisibility(quickHidden ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void updateDataList(ArrayList<RobotSmsBean> dataList) {
        if (dataList != null) {
            // Refills the list the adapter already holds rather than replacing it, and puts the
            // marker last so the button row ends the list; a null argument leaves the rows
            // unchanged.
            this.dataList.clear();
            this.dataList.addAll(dataList);
            this.dataList.add("addbtn:");
            // The logged size counts phrases only, one less than the adapter's item count.
            Logger.error(null, "dataList.size=" + dataList.size());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setInputMode(boolean inputMode) {
        this.inputMode = inputMode;
    }

    public boolean fillInput(String text){
        // Returns false when the view has not been created yet; otherwise sets the text and moves
        // the cursor to its end, or to 0 for null or empty text.
        boolean result = false;
        if (this.inputText != null){
            this.inputText.setText(text);
            this.inputText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
            result = true;
            Logger.error(null, "修改语音输入框 text=" + inputText.getText().toString());
        }

        return result;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    public void setQuickHidden(boolean quickHidden) {
        this.quickHidden = quickHidden;
    }

    @Override
    protected void initViews() {
        keyboardButton.setOnClickListener(this);
        voiceButton.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        quickTrigger.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void deliver(String text) {
        super.showMessage(text);

    }

    @Override
    protected void lazyLoad() {
        // The list, adapter and presenter are all created here; the input box starts with the text
        // kept by the host, which this cast requires to be a RobotMainActivity.
        dataList = new ArrayList<>();
        adapter = new PhraseAdapter(dataList, getContext());
        adapter.setListener(this);
        inputText.setText(((RobotMainActivity) getActivity()).getVoiceInputText());
        quickPhrases.setLayoutManager(new LinearLayoutManager(getContext()));
        quickPhrases.setAdapter(adapter);
        presenter = new VoicePresenter(this, getActivity());
        presenter.onReady();
    }

    @Override
    public EditText getInputText() {
        return inputText;
    }

    @Override
    public void onPhraseClick(int position) {
        // Skips NO_POSITION (-1), which the adapter can pass while the list is changing.
        if (position < 0) {
            return;
        }
        // Quick phrases pass their content as fastCmd, which skips the input-box checks in
        // sendText.
        presenter.sendText(false, ((RobotSmsBean) dataList.get(position)).getContent());
    }

    @Override
    public void clearFloatingInput() {
        ((RobotMainActivity) getActivity()).clearInput();
    }

    @Override
    public void onPhraseLongClick(int position) {

    }

    public String getInputString() {
        // Stays null when called before createView has bound the input box.
        String result = null;
        if (inputText != null) {
            result = inputText.getText().toString();
        }
        return result;
    }

    public boolean sendInputText() {
        // Sends the typed text with isInputText false, so the box need not be visible; returns
        // false only before lazyLoad has made the presenter.
        boolean result = false;
        if (presenter != null) {
            presenter.sendText(false, null);
            result = true;
        }
        return result;
    }

    @Override
    public void onEditClick() {
        // A size of 1 means only the marker is present, so with no phrases an empty edit screen
        // opens; otherwise the phrase list screen opens.
        if (dataList.size() == 1) {
            SmsEditActivity.start(getActivity(), null);
        } else {
            presenter.openSmsEdit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eye_keyboard_id:
                presenter.showKeyboard();
                break;
            case R.id.send_text_btn:
                // Passing true makes sendText ignore the tap while the input box is hidden.
                presenter.sendText(true, null);
                break;
            case R.id.editbtn:
                onEditClick();
                break;
            case R.id.quick_trigger:
                // Any state other than GONE, including INVISIBLE, counts as shown and is hidden on
                // tap.
                if (quickLayout.getVisibility() == View.GONE) {
                    quickLayout.setVisibility(View.VISIBLE);
                } else {
                    quickLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.clear();
        }
        waveView.clearPending();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed through the presenter to PermissionUtil, which reports a refused record
        // permission for request 1007.
        presenter.onPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads phrases on every resume, so edits made in the phrase screens show up on return.
        presenter.loadPhrases();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (v.getId() == R.id.voice_btn_id) {
            // Returning true keeps the move and up events of this press coming to this listener.
            result = true;
            switch (event.getActionMasked()) {
                //开始录音
                case MotionEvent.ACTION_DOWN:
                    Logger.error(null, "ondown");
                    downX = event.getX();
                    downY = event.getY();

                    presenter.startVoice();
                    waveView.start();
                    break;
                case MotionEvent.ACTION_UP:
                // Lifting the finger, lifting a second finger or a cancel all end recording.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    Logger.error(null, "onUp");
                    presenter.stopVoice();
                    waveView.stop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging more than 70 px from the press point ends recording; returning
                    // false then lets the rest of the gesture go elsewhere.
                    if (presenter.hasMovedFar(downX, downY, event.getX(), event.getY())) {
                        Logger.error(null, "onMove 出界");
                        presenter.stopVoice();
                        waveView.stop();
                        return false;
                    }
                    break;
            }

        }
        return result;
    }

    @Override
    public ImageView getVoiceButton() {
        return voiceButton;
    }
}
