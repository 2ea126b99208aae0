/*
 * Defines the contract ChangePwdPresenter uses to read the three password fields, pass in the user
 * record, set the title, and show messages and a loading dialog.
 */
package com.selrilia.dabao.app.main.me.myinfo.changepwd;

import android.widget.TextView;

import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.view.ResultCallback;

public interface ChangePwdView extends ResultCallback {
    void setUserInfo(DBUserInfo userInfo);

    void showLoadingDialog();

    void hideLoadingDialog();

    TextView getHeaderTitleView();

    String getNewPwd();

    String getOldPwd();

    String getConfirmPwd();
}
