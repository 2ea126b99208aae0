/*
 * The contract between AuthLoginPresenter and the SMS-code login screen, for reading inputs and
 * updating the code button.
 */
package com.selrilia.dabao.app.common.account.auth;

import com.selrilia.dabao.app.base.BaseView;

public interface AuthLoginView extends BaseView {

    void setCodeButtonEnabled(boolean enabled);

    void setPhone(String phone);

    String getPhone();

    String getCode();

    void focusCodeInput();

    void startCountDown();
}
