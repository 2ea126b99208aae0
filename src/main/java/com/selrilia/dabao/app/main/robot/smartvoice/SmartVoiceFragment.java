/*
 * Shows the smart voice screen and turns touches into SmartVoicePresenter calls: pressing the
 * voice button starts recording, and releasing it or dragging beyond the presenter's range cancels
 * it. Taps on the weather text go to the presenter's rapid-click counter. It implements
 * SmartVoiceView so the presenter can swap the button's image, read the callback and show messages
 * through deliver. The presenter is created only in lazyLoad, so the click, touch, permission and
 * destroy handlers all expect lazyLoad to have run first.
 */
package com.selrilia.dabao.app.main.robot.smartvoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.util.Logger;

public class SmartVoiceFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SmartVoiceView {

    private ImageView voiceBtn;
    private SmartVoicePresenter presenter;
    private FragmentCallBack callBack;
    private float downX;
    private float downY;
    private TextView weatherText;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent; the two views are kept in fields because the presenter later
        // swaps the button's image through getVoiceButton.
        View view = inflater.inflate(R.layout.fragment_smartvoice, null);
        voiceBtn = (ImageView)view.findViewById(R.id.voice_btn_id);
        weatherText = (TextView)view.findViewById(R.id.weather_text_id);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        weatherText.setOnClickListener(this);
        voiceBtn.setOnTouchListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    protected void lazyLoad() {
        // A new presenter, and with it a new recognizer, is built each time lazyLoad runs.
        presenter = new SmartVoicePresenter(this, getActivity());
        presenter.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weather_text_id:
                presenter.onRapidClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here releases the recognizer and sends any text already recognised, so the last
        // utterance can still go out when the screen is destroyed.
        presenter.stopRecording();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (v.getId()) {
            case R.id.voice_btn_id: {
                result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.error(null, "ondown");
                        // The press point is kept so each move can be measured against it; the
                        // presenter cancels once the finger is more than 70 pixels away.
                        downX = event.getX();
                        downY = event.getY();
                        presenter.startRecording();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (presenter.isMoveOutOfRange(downX, downY, event.getX(), event.getY())) {
                            Logger.error(null, "onMove 出界");
                            presenter.cancelRecording();
                            // Returning false for this move leaves the event unconsumed by the
                            // listener.
                            result = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        Logger.error(null, "onUp");
                        // Release only resets the button and the flag; the buffered text is sent
                        // later, when the recognizer reports a result or the end of speech and the
                        // presenter calls stopRecording.
                        presenter.cancelRecording();
                        break;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    @Override
    public ImageView getVoiceButton() {
        return voiceBtn;
    }
}
