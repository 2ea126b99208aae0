/*
 * Turns head-direction input into move commands for HeadCmdPresenter. In portrait the
 * HeadControlView joystick is shown, and its listener callbacks send codes 1001 up, 1002 down,
 * 1003 left, 1004 right and 1005 stop. In landscape four image buttons send the same codes on
 * press and 1005 on release. setLandscape must be called before the view is created, because
 * createView reads the flag once. setCallback must come before any input, because the presenter
 * reads the device through getCallback.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhead;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;

/**
 * 头部指令
 */
public class HeadCmdFragment extends BaseFragment implements View.OnTouchListener, HeadControlView.HeadControlListener,HeadCmdView {

    private HeadCmdPresenter presenter;
    private HeadControlView headControl;

    private ImageView upImage, leftImage, rightImage, bottomImage;

    private boolean landscape = false;
    /**
     * Last code sent from the joystick; it stops repeated move events from resending the same
     * direction. Its starting value of -1 matches no code, so the first direction always goes out.
     */
    private int currentCmd = -1;

    private FragmentCallBack callback;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_head_cmd, null);
        headControl = (HeadControlView) v.findViewById(R.id.head_control);

        LinearLayout headLayout = (LinearLayout) v.findViewById(R.id.land_head_layout);
        upImage = (ImageView) v.findViewById(R.id.land_up_head);
        leftImage = (ImageView) v.findViewById(R.id.land_left_head);
        rightImage = (ImageView) v.findViewById(R.id.land_right_head);
        bottomImage = (ImageView) v.findViewById(R.id.land_bottom_head);

        // Only one of the two input sets is visible; changing landscape after this does not change
        // the shown layout.
        headLayout.setVisibility(landscape ? View.VISIBLE : View.GONE);
        headControl.setVisibility(!landscape ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void setCallback(FragmentCallBack callback){
        this.callback = callback;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        headControl.setHeadControlListener(this);
        upImage.setOnTouchListener(this);
        leftImage.setOnTouchListener(this);
        bottomImage.setOnTouchListener(this);
        rightImage.setOnTouchListener(this);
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
        // The presenter is created only here, so joystick or button input before lazyLoad has no
        // presenter to send through.
        presenter = new HeadCmdPresenter(this,getActivity());
        presenter.init();
    }

    @Override
    public FragmentCallBack getCallback() {
        return callback;
    }

    @Override
    public void onUp() {
        // The joystick reports a direction on every move event; this check sends only when the
        // direction changes. For example, dragging up through ten move events sends 1001 once.
        if (currentCmd != 1001) {
            currentCmd = 1001;
            presenter.sendMoveCommand(currentCmd);
        }
    }

    @Override
    public void onDown() {
        if (currentCmd != 1002) {
            currentCmd = 1002;
            presenter.sendMoveCommand(currentCmd);
        }
    }

    @Override
    public void onLeft() {
        if (currentCmd != 1003) {
            currentCmd = 1003;
            presenter.sendMoveCommand(currentCmd);
        }
    }

    @Override
    public void onRight() {
        if (currentCmd != 1004) {
            currentCmd = 1004;
            presenter.sendMoveCommand(currentCmd);
        }
    }

    @Override
    public void onRelease() {
        // Release always sends stop and sets currentCmd to 1005, so pressing the same direction
        // again sends it anew.
        currentCmd = 1005;
        presenter.sendMoveCommand(currentCmd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        headControl.release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            // The landscape buttons send directly on press without the currentCmd check; each
            // touch sequence begins with a single ACTION_DOWN.
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.land_up_head)
                    presenter.sendMoveCommand(1001);
                else if (v.getId() == R.id.land_left_head)
                    presenter.sendMoveCommand(1003);
                else if (v.getId() == R.id.land_right_head)
                    presenter.sendMoveCommand(1004);
                else if (v.getId() == R.id.land_bottom_head)
                    presenter.sendMoveCommand(1002);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                if (v.getId() == R.id.land_up_head || v.getId() == R.id.land_left_head
                        || v.getId() == R.id.land_right_head || v.getId() == R.id.land_bottom_head)
                    presenter.sendMoveCommand(1005);
                break;

        }
        // Returning true keeps the rest of the gesture, so the release events that send 1005 reach
        // this listener.
        return true;
    }
}
