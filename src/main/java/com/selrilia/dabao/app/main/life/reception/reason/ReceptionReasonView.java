/*
 * Contract the presenter uses to read the screen's mode, device uid, company id and chat, and to
 * push built lists and loading state back to the screen.
 */
package com.selrilia.dabao.app.main.life.reception.reason;

import com.selrilia.dabao.app.base.BaseView;
import com.veldevel.net.ReceptionMap;

import java.util.List;

public interface ReceptionReasonView extends BaseView {
    int getDeviceUid();

    void showReasons(List<ReceptionMap> mapList);

    boolean isRefuse();

    int getCompanyId();

    void hideLoadingIndicator();

    void showLoadingIndicator();

    com.selrilia.dabao.entity.chat.ReceptionChat getChat();
}
