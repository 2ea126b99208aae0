/*
 * Collects the password for a sign-up whose account, phone and code were gathered earlier and
 * passed in as Intent extras by start(). initVariables binds the layout, initData reads the
 * extras, caps the password at 18 characters and creates the presenter, and the register button
 * hands off to RegisterPresenter, which reads the values back through the SettingRegisterView
 * getters. On a successful registration the presenter calls dismissLoading(), which returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.selrilia.dabao.app.common.account.register.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.selrilia.dabao.view.BanEmojiEditText2;

/**
 * 用户输入的注册信息
 */
public class SettingRegisterActivity extends BaseActivity implements View.OnClickListener, SettingRegisterView {
    private BanEmojiEditText nameEditText;
    private BanEmojiEditText2 passwordEditText;
    private ImageView showPasswordView;
    private Button registerButton;

    private RegisterPresenter presenter;

    private String account;
    private String tel;
    private String code;

    /**
     * Extras use the keys "account", "tel" and "code", which initData reads back; the caller gets
     * the outcome under requestCode.
     */
    public static void start(Activity activity, String account, String tel, String code, int requestCode) {
        Intent intent = new Intent(activity, SettingRegisterActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("tel", tel);
        intent.putExtra("code", code);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle("设置密码");

        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        tel = intent.getStringExtra("tel");
        code = intent.getStringExtra("code");
        // Relies on initVariables having already bound passwordEditText.
        passwordEditText.addFilter(new InputFilter.LengthFilter(18));

        presenter = new RegisterPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_setting_register);

        nameEditText = (BanEmojiEditText) findViewById(R.id.setting_register_name_et);
        passwordEditText = (BanEmojiEditText2) findViewById(R.id.setting_register_password_et);
        showPasswordView = (ImageView) findViewById(R.id.setting_register_show_password_iv);
        registerButton = (Button) findViewById(R.id.setting_register_btn);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        showPasswordView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_register_show_password_iv:
                // The icon's selected state records whether the password is shown: selected means
                // plain text, unselected means masked.
                if (showPasswordView.isSelected()) {
                    showPasswordView.setSelected(false);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPasswordView.setSelected(true);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end; this is skipped when the field is empty.
                if (!TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    passwordEditText.setSelection(passwordEditText.getText().toString().length());
                }
                break;
            case R.id.setting_register_btn:
                presenter.register();
                break;
        }
    }

    /**
     * Read by RegisterPresenter; account, tel and code come from the launching Intent and are null
     * if an extra was missing, while the password is read live from the field.
     */
    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getTel() {
        return tel;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * RegisterPresenter calls this only after a result of 0, so this override also sets RESULT_OK,
     * shows the success tip and finishes.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        setResult(RESULT_OK);
        showTipResId(R.string.qh_success_register);
        finish();
    }
}
