/*
 * Callbacks through which ForgotPresenter reads the screen's phone, password, code, account,
 * country and type, and reports results and the code button's state.
 */
package com.selrilia.dabao.app.common.account.forgot;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.Country;

public interface ForgotView extends BaseView {
    void setCountry(Country country);

    void setCodeButtonEnabled(boolean b);

    void setAccount(String account);

    Country getCountry();

    String getAccount();

    String getPhone();

    String getPassword();

    String getAuthCode();

    void startCountDown();

    int getType();
}
