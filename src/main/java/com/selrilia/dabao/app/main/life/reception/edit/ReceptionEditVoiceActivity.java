/*
 * Screen for typing a reception reply, used both to add a new reply and to modify an existing one.
 * The launch extras decide the mode: a non-blank receptionText means modify and is filled into the
 * edit box, otherwise the screen adds a new reply. Tapping the header button hands off to
 * ReceptionEditPresenter. The local broadcast receiver registered in initListeners routes the two
 * response actions back to the presenter, which closes the screen. The receiver is unregistered
 * again in onDestroy.
 */
package com.selrilia.dabao.app.main.life.reception.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.view.EmojiLimitWatcher;

public class ReceptionEditVoiceActivity extends BaseActivity implements View.OnClickListener, ReceptionEditView {
    private EditText voiceEdit;
    private TextView rightButton;

    private ReceptionEditPresenter presenter;
    private Boolean isRefuse;
    private Boolean isModify;
    /**
     * recSeq and type matter only in modify mode, where onClick passes them unchanged to
     * editReply.
     */
    private int recSeq;
    private int type;

    /**
     * Length limit handed to EmojiLimitWatcher in initViews.
     */
    private int maxLength = 50;

    /**
     * Add-mode launch: it passes no text and -1 for recSeq and type, so initData picks add mode.
     */
    public static void start(Context context, Boolean isRefuse) {
        start(context, isRefuse, null, -1, -1);
    }

    public static void start(Context context, Boolean isRefuse, String receptionText, int recSeq, int type) {
        Intent intent = new Intent(context, ReceptionEditVoiceActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        intent.putExtra("recseq", recSeq);
        intent.putExtra("type", type);
        // A null or empty text is left out of the intent, so getStringExtra returns null and
        // initData picks add mode.
        if (!TextUtils.isEmpty(receptionText)) {
            intent.putExtra("receptionText", receptionText);
        }
        context.startActivity(intent);
    }

    @Override
    public String getVoiceText() {
        return voiceEdit.getText().toString();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new ReceptionEditPresenter(this, this);
        Intent intent = getIntent();
        // A missing isRefuse extra defaults to false, so the reply is sent as type 1 by addReply.
        isRefuse = intent.getBooleanExtra("isRefuse", false);

        String receptionText = intent.getStringExtra("receptionText");
        recSeq = intent.getIntExtra("recseq", -1);
        type = intent.getIntExtra("type", -1);

        // Whitespace-only text counts as empty, so "  " gives add mode. voiceEdit is used in the
        // modify branch, so initVariables must already have bound it before initData runs.
        if (receptionText == null || receptionText.trim().length() == 0) {
            isModify = false;
        } else {
            isModify = true;
            voiceEdit.setText(receptionText);
            voiceEdit.requestFocus();
        }
        if (isModify) {
            setHeaderTitle(getString(R.string.modify_voice));
        } else {
            setHeaderTitle(getString(R.string.add_voice));
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception_add_voice);
        voiceEdit = (EditText) findViewById(R.id.voice_edit);
        rightButton = (TextView) findViewById(R.id.right_imbt);
    }

    @Override
    protected void initViews() {
        rightButton.setOnClickListener(this);
        voiceEdit.addTextChangedListener(new EmojiLimitWatcher(voiceEdit, maxLength));
    }

    @Override
    protected void initListeners() {
        // As routed in responseReceiver, action 114 goes to onAddReplyResponse and action 112 to
        // onEditReplyResponse. The registration lasts until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(114));
        intentFilter.addAction(String.valueOf(112));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // For either action, a broadcast without a response parcel is dropped without calling
            // the presenter.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(114).equals(action)) {
                if (response == null) {
                    return;
                }
                presenter.onAddReplyResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(112).equals(action)) {
                if (response == null) {
                    return;
                }
                presenter.onEditReplyResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt:
                // Blank or whitespace-only text shows an error and sends nothing. Otherwise
                // isModify, fixed in initData, chooses between add and edit.
                if (voiceEdit.getText().toString().trim().length() == 0) {
                    showErrorResId(R.string.chat_send_empty);
                    return;
                }
                if (!isModify) {
                    presenter.addReply(isRefuse);
                } else {
                    presenter.editReply(recSeq, type);
                }
                break;
        }
    }

    // ASCII characters count as one, all others as two
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int count = 0;
            int destIndex;
            for (destIndex = 0; count <= 50 && destIndex < dest.length(); destIndex++) {
                if (dest.charAt(destIndex) < 0x80) {
                    count++;
                } else {
                    count += 2;
                }
            }
            if (count > 50) {
                return dest.subSequence(0, destIndex - 1);
            }
            int sourceIndex = 0;
            for (; count <= 50 && sourceIndex < source.length(); sourceIndex++) {
                count += source.charAt(sourceIndex) < 0x80 ? 1 : 2;
            }
            return source.subSequence(0, count > 50 ? sourceIndex - 1 : sourceIndex);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later responses from reaching the presenter
        // of a finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }
}
