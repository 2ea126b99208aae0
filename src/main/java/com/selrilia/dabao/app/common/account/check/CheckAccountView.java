/*
 * Lets the presenter read the account and toggle the submit button.
 */
package com.selrilia.dabao.app.common.account.check;

import com.selrilia.dabao.app.base.BaseView;

public interface CheckAccountView extends BaseView{
    void setButtonEnabled(boolean aBoolean);

    String getAccount();
}
