package com.selrilia.dabao.app.main.life.reception.main;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Named after BaseActivity's showLoading2 and hideLoading2, which ReceptionActivity forwards to.
 */
public interface ReceptionView extends BaseView {
    /**
     * 显示Loading
     * */
    void showLoading2();

    /**
     * 关闭Loading
     * */
    void hideLoading2();
}
