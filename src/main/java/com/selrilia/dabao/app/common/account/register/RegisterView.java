/*
 * Callbacks RegisterPresenter uses to read the phone and code fields and drive the code button.
 */
package com.selrilia.dabao.app.common.account.register;

import com.selrilia.dabao.app.base.BaseView;

public interface RegisterView extends BaseView {

	void setCodeButtonEnabled(boolean enabled);

	void startCountdown();

	String getAccount();

	String getCode();
}
