/*
 * Screen for writing a new robot SMS message or changing an existing one. On start,
 * SmsEditPresenter reads any message passed in the intent and stores it here through setSms; a
 * null message means add mode, which picks the header text and the isAdd flag given to saveSms.
 * Saving validates and writes through the presenter, which finishes this screen with the result on
 * success.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms.editsms;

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

public class SmsEditActivity extends BaseActivity implements SmsEditView
        ,View.OnClickListener{

    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView backIv;
    private TextView saveButton;
    private TextView titleText;
    private Button submitButton;
    private SmsEditPresenter editPresenter;
    /**
     * Null in add mode; set only by the presenter from the launching intent.
     */
    private RobotSmsBean sms;

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_sms_edit);
        titleEdit = (EditText)findViewById(R.id.title_text);
        contentEdit = (EditText)findViewById(R.id.content_text);
        submitButton = (Button)findViewById(R.id.submit_btn);
        View titleLayout = findViewById(R.id.title_layout);
        backIv = (ImageView) titleLayout.findViewById(R.id.header_back_iv);
        saveButton = (TextView) titleLayout.findViewById(R.id.save_btn);
        titleText = (TextView) titleLayout.findViewById(R.id.header_title_tv);
    }

    @Override
    protected void initViews() {
        saveButton.setOnClickListener(this);
        backIv.setOnClickListener(this);
        titleEdit.addTextChangedListener(new EmojiLimitWatcher(titleEdit,12,true));
        contentEdit.addTextChangedListener(new EmojiLimitWatcher(contentEdit,255,true));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        editPresenter = new SmsEditPresenter(this,this);
        // Must run before the header and fields are filled, since it is what sets sms.
        editPresenter.loadSmsFromIntent(getIntent());
        titleText.setText(getResources().getString(sms == null?R.string.add:R.string.btn_edit)
        +getResources().getString(R.string.robot_sms));

        titleText.setVisibility(View.VISIBLE);
        titleEdit.setText(sms == null?null:sms.getTitle());
        // Puts the cursor after the existing title, or at 0 when there is none.
        titleEdit.setSelection(sms == null?0:TextUtils.isEmpty(sms.getTitle())?0:sms.getTitle().length());
        contentEdit.setText(sms!=null?sms.getContent():null);
        contentEdit.setSelection(sms == null?0: TextUtils.isEmpty(sms.getContent())?0:sms.getContent().length());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void deliver(String s) {
        super.showMessage(s);
    }

    @Override
    public void setSms(RobotSmsBean smsBean) {
        this.sms = smsBean;
    }

    @Override
    public RobotSmsBean getSms() {
        return this.sms;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_iv:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
                break;
            case R.id.save_btn:
                // isAdd is true exactly when no message came in the intent.
                editPresenter.saveSms(sms == null,titleEdit,contentEdit);
                break;
        }
    }
}
