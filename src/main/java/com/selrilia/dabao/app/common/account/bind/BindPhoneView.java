/*
 * Screen contract for BindPhonePresenter: supplies the phone, code and country (which may be null)
 * and receives button state, the countdown and bind success.
 */
package com.selrilia.dabao.app.common.account.bind;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.Country;

public interface BindPhoneView extends BaseView {
    String getPhone();

    String getAuthCode();

    void startCountDown();

    void onBindSuccess();

    void setCountry(Country country);

    Country getCountry();

    void setButtonEnabled(boolean aBoolean);
}
