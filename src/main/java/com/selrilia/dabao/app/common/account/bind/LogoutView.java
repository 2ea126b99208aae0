/*
 * Supplies the phone and code and receives button state, loading, code-sent and verify results.
 */
package com.selrilia.dabao.app.common.account.bind;

import com.selrilia.dabao.app.base.BaseView;

public interface LogoutView  extends BaseView{
    String getPhone();

    String getAuthCode();

    void hideLoadingIndicator();

    void onVerifySuccess();

    void onAuthCodeSent();

    void setButtonEnabled(boolean enabled);
}
