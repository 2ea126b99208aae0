/*
 * Provides the account and password for a change-phone check and hides the loading indicator.
 */
package com.selrilia.dabao.app.common.account.bind;

import com.selrilia.dabao.app.base.BaseView;

public interface ChangePhoneView extends BaseView{
    public String getPassword();

    String getAccount();

    void hideLoadingIndicator();
}
