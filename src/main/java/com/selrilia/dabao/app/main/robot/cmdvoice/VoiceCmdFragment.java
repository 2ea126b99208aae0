/*
 * Runs the voice and text command screen: createView finds the widgets, then lazyLoad builds the
 * quick-phrase list and a presenter that uses this fragment as its view. The presenter reads and
 * writes the input field and voice button through the getters here and pushes phrase data back
 * through showSmsList. The fragment forwards taps, touches, resumes and permission results to the
 * presenter. The phrase list is created once and shared with the adapter, so it is refilled in
 * place instead of being replaced.
 */
package com.selrilia.dabao.app.main.robot.cmdvoice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class VoiceCmdFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, VoiceCmdView, QuickPhraseAdapter.QuickPhraseListener {
    private ImageView eyeKeyboardButton;
    private EditText inputText;
    private Button sendButton;
    private ImageView voiceButton;
    private VoiceWaveView voiceWave;
    private RecyclerView phraseList;
    private RelativeLayout quickLayout;
    private Button editButton;
    private ImageView quickTrigger;
    private QuickPhraseAdapter adapter;
    private FragmentCallBack callBack;
    private boolean inputMode = false;

    private VoiceCmdPresenter presenter;
    private float downX, downY;
    private ArrayList<Object> smsItems;
    private boolean quickHidden = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_voice_cmd, container, false);

        eyeKeyboardButton = (ImageView) view.findViewById(R.id.eye_keyboard_id);
        inputText = (EditText) view.findViewById(R.id.send_text);
        sendButton = (Button) view.findViewById(R.id.send_text_btn);
        voiceButton = (ImageView) view.findViewById(R.id.voice_btn_id);
        voiceWave = (VoiceWaveView) view.findViewById(R.id.voice_wave_id);
        phraseList = (RecyclerView) view.findViewById(R.id.quick_phrases_recycler);
        quickLayout = (RelativeLayout) view.findViewById(R.id.quick_layout);
        editButton = (Button) view.findViewById(R.id.editbtn);
        quickTrigger = (ImageView) view.findViewById(R.id.quick_trigger);
        // quickHidden starts false, so the trigger is visible unless the field was set true before
        // the view was built.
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

    @Override
    public void showSmsList(ArrayList<RobotSmsBean> dataList) {
        // A null result leaves the rows as they are; otherwise the rows are rebuilt and the
        // "addbtn:" marker is added last, so the button row comes after the phrases, and 3 stored
        // phrases make 4 items.
        if (dataList != null) {
            smsItems.clear();
            smsItems.addAll(dataList);
            smsItems.add("addbtn:");
            Logger.error(null, "dataList.size=" + dataList.size());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setInputMode(boolean b) {
        inputMode = b;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {

        eyeKeyboardButton.setOnClickListener(this);
        voiceButton.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        quickTrigger.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void deliver(String message) {
        super.showMessage(message);
    }

    @Override
    protected void lazyLoad() {
        // The presenter and onResume depend on what is created here; the list passed to the
        // adapter must stay the same object so that showSmsList reaches it.
        smsItems = new ArrayList<>();
        adapter = new QuickPhraseAdapter(smsItems, getContext());
        adapter.setListener(this);
        // The cast requires the host activity to be RobotMainActivity, and the field starts with
        // the text that activity holds.
        inputText.setText(((RobotMainActivity) getActivity()).getVoiceInputText());
        phraseList.setLayoutManager(new LinearLayoutManager(getContext()));
        phraseList.setAdapter(adapter);

        presenter = new VoiceCmdPresenter(this, getActivity());
        presenter.onPrepare();
    }

    @Override
    public EditText getInputText() {
        return inputText;
    }

    /**
     * Delegates to the host activity, which must be a RobotMainActivity.
     */
    @Override
    public void clearFloatingInput() {
        ((RobotMainActivity) getActivity()).clearInput();
    }

    @Override
    public void onPhraseClick(int position) {
        // Rejects the negative NO_POSITION the adapter may pass while its data is changing.
        if (position < 0) {
            return;
        }
        RobotSmsBean bean = (RobotSmsBean) smsItems.get(position);
        // A phrase tap sends the stored content directly and skips the input-field checks that
        // sendText runs when it receives null.
        presenter.sendText(false, bean.getContent());
    }

    @Override
    public void onPhraseLongClick(int position) {

    }

    @Override
    public void onEditClick() {
        // A size of 1 means only the button marker is present, so SmsEditActivity opens with no
        // record; otherwise the presenter opens RobotSmsActivity.
        if (smsItems.size() == 1) {
            SmsEditActivity.start(getActivity(), null);
        } else {
            presenter.openSmsEditor();
        }
    }

    //声音图标切换到键盘输入模式

    @Override
    public void onClick(View v) {
        // Both this edit button and the adapter's button row end up in onEditClick.
        switch (v.getId()) {
            case R.id.eye_keyboard_id:
                presenter.showKeyboardInput();
                break;
            case R.id.send_text_btn:
                presenter.sendText(true, null);
                break;
            case R.id.editbtn:
                onEditClick();
                break;
            case R.id.quick_trigger:
                // Switches between GONE and VISIBLE; a layout that is INVISIBLE gets set to GONE.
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
        // smsItems is still null if lazyLoad never ran, which is why it is checked here.
        if (smsItems != null) {
            smsItems.clear();
        }
        voiceWave.clearPending();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the phrases after the user returns from the editors;
        // this needs lazyLoad to have created the presenter first.
        presenter.loadSmsList();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Returning true for the voice button keeps the rest of the gesture coming to this
        // listener.
        if (v.getId() == R.id.voice_btn_id) {
            result = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.error(null, "ondown");
                    // The press point is saved so later MOVE events can be measured against it.
                    downX = event.getX();
                    downY = event.getY();
                    presenter.startVoiceInput();//声音图标切换到按下状态
                    voiceWave.start();//开始声音动画

                    break;
                case MotionEvent.ACTION_MOVE:
                    // When the finger moves beyond the presenter's distance limit, the recording
                    // visuals are reset and this event is reported as unhandled.
                    if (presenter.isMoveOutOfBounds(downX, downY, event.getX(), event.getY())) {
                        Logger.error(null, "onMove 出界");
                        presenter.resetVoiceButton();
                        voiceWave.stop();
                        result = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Any release or cancel ends the press the same way; the recognizer stops later,
                // when the presenter's next result or end-of-speech callback sees that listening
                // is false.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    Logger.error(null, "onUp");
                    presenter.resetVoiceButton(); //声音图标回到
                    voiceWave.stop();
                    break;
                default:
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
