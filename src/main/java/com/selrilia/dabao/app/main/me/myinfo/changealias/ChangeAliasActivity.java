/*
 * Lets the user edit their alias. The screen lays out a header and a text field and hands loading
 * and validation to ChangeAliasPresenter, which reads and writes the field and the current alias
 * through the ChangeAliasView methods implemented here. The screen then waits for a local
 * broadcast with action "21" that carries a JniResponse. A result of 0 stores the alias locally,
 * shows a success toast and closes the screen with result code 101. Any other result restores the
 * alias from the launching intent and shows the matching error text. The receiver is registered in
 * initVariables and unregistered in onDestroy.
 */
package com.selrilia.dabao.app.main.me.myinfo.changealias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.view.LimitLengthTextWatcher;

public class ChangeAliasActivity extends BaseActivity implements View.OnClickListener, ChangeAliasView {
    private ChangeAliasPresenter presenter;
    /**
     * Broadcasts without a "response" extra are ignored. On failure the current alias goes back to
     * the "useralias" extra, which is null when the screen was opened without one, so the same
     * text is no longer rejected as unchanged.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(21).equals(intent.getAction())) {
                if (response != null) {
                    if (response.getResult() == 0) {
                        presenter.saveLocalAlias(getAlias());
                        setCurrentAlias(getAlias());
                        deliver(getString(R.string.set_account_info_success));
                        finishWithResult();
                    } else {
                        String useralias = getIntent().getStringExtra("useralias");
                        setCurrentAlias(useralias);
                        deliver(ErrorMessages.getErrorMessage(ChangeAliasActivity.this, response.getResult()));
                    }
                }
            }
        }
    };
    private ImageView backImage;
    private TextView saveButton;
    private EditText aliasEdit;
    private String currentAlias;

    /**
     * Hands the edited text back to the caller under "userAlias" with result code 101, then closes
     * the screen.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("userAlias", getAlias());
        setResult(101, data);
        finish();
    }

    /**
     * This needs initViews to have run first, because loadAlias fills aliasEdit and the back image
     * is hidden here. When no alias was passed in, exit is locked, so the back arrow disappears
     * and onKeyDown holds back the Back key.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new ChangeAliasPresenter(this, this);
        presenter.loadAlias(getIntent());
        if (!presenter.isExitAllowed()) {
            this.backImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_changealias);
        View header = findViewById(R.id.changepwd_title_layout);
        this.backImage = (ImageView) header.findViewById(R.id.header_back_iv);
        this.saveButton = (TextView) header.findViewById(R.id.save_btn);
        TextView header_title_tv = (TextView) header.findViewById(R.id.header_title_tv);
        header_title_tv.setVisibility(View.VISIBLE);
        header_title_tv.setText(getResources().getString(R.string.user_alias));
        this.aliasEdit = (EditText) findViewById(R.id.user_alias_Text);
    }

    @Override
    protected void initListeners() {
        this.backImage.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.aliasEdit.addTextChangedListener(new LimitLengthTextWatcher(this.aliasEdit, 20));
    }

    @Override
    protected void initVariables() {
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action the receiver checks, so only these broadcasts reach it.
        intentFilter.addAction(String.valueOf(21));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public String getAlias() {
        // Returns null before initViews sets the field; the presenter tests it with
        // TextUtils.isEmpty, which treats null as empty.
        return aliasEdit == null ? null : aliasEdit.getText().toString();
    }

    @Override
    public void deliver(String content) {
        super.showToast(content);
    }

    @Override
    public void setCurrentAlias(String oldAlias) {
        currentAlias = oldAlias;
    }

    @Override
    public TextView getSaveButton() {
        return saveButton;
    }

    @Override
    public EditText getAliasInput() {
        return aliasEdit;
    }

    @Override
    public String getCurrentAlias() {
        return currentAlias;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                presenter.finishActivity(this);
                break;
            case R.id.save_btn:
                presenter.saveAlias();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While exit is locked, the Back key is not passed to the superclass, so the default back
        // handling is skipped and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !presenter.isExitAllowed()) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariables, so the LocalBroadcastManager holds no
        // receiver for this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }
}
