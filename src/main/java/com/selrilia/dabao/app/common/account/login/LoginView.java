/*
 * Callbacks LoginPresenter uses to read and fill the login fields and open password recovery.
 */
package com.selrilia.dabao.app.common.account.login;

import com.selrilia.dabao.app.base.BaseView;

public interface LoginView extends BaseView {

    void setAccount(String account);

    void setPassword(String password);

    String getAccount();

    String getPassword();

    void openForgotPassword();
}
