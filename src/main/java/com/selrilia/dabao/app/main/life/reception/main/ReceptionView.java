package com.selrilia.dabao.app.main.life.reception.main;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Named after BaseActivity's showLoadingDialog and hideLoadingDialog, which ReceptionActivity forwards to.
 */
public interface ReceptionView extends BaseView {
    /**
     * 显示Loading
     * */
    void showLoadingDialog();

    /**
     * 关闭Loading
     * */
    void hideLoadingDialog();
}
