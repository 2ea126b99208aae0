/*
 * Prompt dialog built from dialog_prompt with a title, a message view, an input field and two text
 * buttons. The left button dismisses by default until setLeftButtonListener replaces that
 * listener, and the right button does nothing until setRightButtonListener is called. Touching
 * outside the dialog or pressing back cancels it. Getters return the views so callers can style or
 * read them.
 */
package com.selrilia.dabao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.R;

public class PromptDialog extends Dialog {

    private TextView titleText;
    private AlignTextView messageText;
    private TextView leftButton;
    private TextView rightButton;
    private EditText editText;

    public PromptDialog(Context context) {
        super(context, R.style.alertView);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_prompt);
        messageText = (AlignTextView) findViewById(R.id.message_text_id);
        titleText = (TextView) findViewById(R.id.title_id);
        leftButton = (TextView) findViewById(R.id.left_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);
        editText = (EditText) findViewById(R.id.edit_text);

        // setLeftButtonListener replaces this listener, so a custom left listener has to call
        // dismiss itself if the dialog should close.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }


    public AlignTextView getMessageView() {
        return messageText;
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }
}
