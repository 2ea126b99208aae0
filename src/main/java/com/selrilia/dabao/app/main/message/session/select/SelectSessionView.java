/*
 * The contract the presenter uses to ask the activity for its mode and message, and to push lists
 * and loading state.
 */
package com.selrilia.dabao.app.main.message.session.select;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBChat;

import java.util.List;

public interface SelectSessionView extends BaseView {

    int getType();

    void showList(List<Object> list);

    DBChat getChat();

    void showLoadingIndicator();
}
