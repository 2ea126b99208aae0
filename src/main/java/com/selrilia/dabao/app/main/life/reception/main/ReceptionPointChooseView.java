package com.selrilia.dabao.app.main.life.reception.main;

import com.selrilia.dabao.app.base.BaseView;

/**
 * In the point choose screen hideLoadingIndicator hides loading and ends a pull refresh; it does not
 * finish the screen.
 */
public interface ReceptionPointChooseView extends BaseView {
    int getDeviceUid();

    /**
     * 关闭Loading
     */
    void hideLoadingIndicator();

    /**
     * 显示Loading
     */
    void showLoading();

}
