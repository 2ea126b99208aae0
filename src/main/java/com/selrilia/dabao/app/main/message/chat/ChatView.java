/*
 * Screen contract that ChatPresenter drives: the presenter reads the room id, room type, company
 * id, input text, shown list and paging anchors from it, and pushes back messages, the title with
 * count, user info, the member flag and row refreshes.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.support.v7.widget.RecyclerView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

public interface ChatView extends BaseView {
    long getRoomId();

    void notifyItemChanged(int position);

    void setUserInfo(DBUserInfo userInfo);

    void setInputText(String value);

    void setTitle(String title, long count);

    void showMessages(List<DBChat> data, boolean toTail);

    void showMessagesAndScroll(List<DBChat> data, boolean toTail, boolean scroll);

    int getRoomType();

    long getBoundId(boolean older);

    long getCompanyId();

    String getInputText();

    List<DBChat> getMessages();

    RecyclerView.Adapter getAdapter();

    void setFriend(boolean isFriend);
}
