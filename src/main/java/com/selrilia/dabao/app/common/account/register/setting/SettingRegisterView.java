/*
 * Gives RegisterPresenter the sign-up account, phone, code and password it validates and submits.
 */
package com.selrilia.dabao.app.common.account.register.setting;

import com.selrilia.dabao.app.base.BaseView;

public interface SettingRegisterView extends BaseView {
    String getAccount();

    String getTel();

    String getCode();

    String getPassword();
}
