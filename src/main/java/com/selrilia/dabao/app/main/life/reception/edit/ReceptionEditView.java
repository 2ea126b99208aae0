/*
 * Declares the callbacks ReceptionEditPresenter uses to read the typed reply text, toggle loading
 * and close the screen.
 */
package com.selrilia.dabao.app.main.life.reception.edit;

import com.selrilia.dabao.app.base.BaseView;

public interface ReceptionEditView extends BaseView {
    /**
     * 获取编辑框的文字内容
     */
    String getVoiceText();

    /**
     * 关闭页面
     */
    void close();

    /**
     * 显示Loading
     * */
    void showLoading();

    /**
     * 关闭Loading
     * */
    void hideLoading();
}
