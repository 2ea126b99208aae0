/*
 * Callbacks the presenter uses to drive the reply screen: show a list, report which list is
 * active, and toggle loading.
 */
package com.selrilia.dabao.app.main.life.reception.addvoice;

import com.selrilia.dabao.app.base.BaseView;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public interface ReceptionVoiceView extends BaseView {
    void showReplies(List<ReceptionReply> replies);

    boolean isRefuse();

    void showLoading();

    void hideLoading();
}
