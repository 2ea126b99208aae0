package com.selrilia.dabao.app.main.life.reception.visitor;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.chat.ReceptionChat;

/**
 * Defines the abstract methods used for communication
 * from {@link BusinessCardPresenter} to {@link ReceptionVisitorActivity}.
 *
 */
public interface ReceptionVisitorView extends BaseView {
    ReceptionChat getChat();

    /**
     * fillFields leaves a field unchanged when its argument is null. fillAllFields overwrites all
     * five fields and ends the loading state.
     */
    void fillFields(String name, String phone, String company, String email);

    void fillAllFields(String name, String phone, String company, String position, String email);

    String getAccount();

    void hideLoadingIndicator();

    void showLoading();

    void closePage();

    void showInfoError();
}
