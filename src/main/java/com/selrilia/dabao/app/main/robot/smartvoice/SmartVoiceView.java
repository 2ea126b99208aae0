/*
 * Lets the presenter reach the fragment's voice button and callback, and report messages through
 * ResultCallback.
 */
package com.selrilia.dabao.app.main.robot.smartvoice;

import android.widget.ImageView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;

public interface SmartVoiceView extends ResultCallback {

    ImageView getVoiceButton();

    FragmentCallBack getCallBack();
}
