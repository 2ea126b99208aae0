/*
 * Screen for adding or editing the title and content of one robot SMS. start launches it for
 * request code 1001 and puts the bean under "smsbean" only for an edit; the presenter reads that
 * extra back into the sms field through setSms, and a null sms means add mode. Saving hands both
 * text fields to the presenter, which writes the database and finishes this screen with the result
 * RobotSmsActivity merges into its list.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.EmojiLimitWatcher;

public class SmsEditActivity extends BaseActivity implements View.OnClickListener, SmsEditView {
    private SmsEditPresenter presenter;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView saveButton;
    private ImageView backButton;
    private TextView titleText;
    private RobotSmsBean sms;

    public static void start(Context context, RobotSmsBean sms) {
        Intent intent = new Intent(context, SmsEditActivity.class);
        if (sms != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("smsbean", sms);
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, 1001);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_sms_edit);
        titleEdit = findViewById(R.id.title_text);
        contentEdit = findViewById(R.id.content_text);
        Button submitBtn = findViewById(R.id.submit_btn);
        View headView = findViewById(R.id.title_layout);
        backButton = headView.findViewById(R.id.header_back_iv);
        saveButton = headView.findViewById(R.id.save_btn);
        titleText = headView.findViewById(R.id.header_title_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new SmsEditPresenter(this, this);
        // Must run before the lines below, which branch on sms; for an edit it fills sms through
        // setSms.
        presenter.loadSmsFromIntent(getIntent());
        // The header reads the add or edit string followed by the robot SMS string.
        titleText.setText(new StringBuilder().append(getResources().getString(sms == null ? R.string.add : R.string.btn_edit)).append(getResources().getString(R.string.robot_sms)).toString());
        titleText.setVisibility(View.VISIBLE);
        titleEdit.setText(sms == null ? null : sms.getTitle());
        // Places the cursor after any existing title; it is 0 in add mode or for an empty title.
        titleEdit.setSelection(sms == null ? 0 : TextUtils.isEmpty(sms.getTitle()) ? 0 : sms.getTitle().length());
        contentEdit.setText(sms != null ? sms.getContent() : null);
        contentEdit.setSelection(sms != null ? TextUtils.isEmpty(sms.getContent()) ? 0 : sms.getContent().length() : 0);
    }

    @Override
    protected void initViews() {
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The watchers are given limits of 12 for the title and 255 for the content.
        titleEdit.addTextChangedListener(new EmojiLimitWatcher(titleEdit, 12, true));
        contentEdit.addTextChangedListener(new EmojiLimitWatcher(contentEdit, 255, true));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public RobotSmsBean getSms() {
        return sms;
    }

    @Override
    public void setSms(RobotSmsBean sms) {
        this.sms = sms;
    }

    @Override
    public void deliver(String result) {
        super.showMessage(result);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.save_btn:
                // sms == null selects an insert rather than an update.
                presenter.saveSms(sms == null, titleEdit, contentEdit);
                break;
        }
    }
}
