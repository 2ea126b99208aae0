/*
 * Screen callbacks the presenter uses to read the room id and type, draft text and displayed
 * chats, and to push chat list changes, row refreshes and input text back to the screen.
 */
package com.selrilia.dabao.app.main.message.chat.zhiyin;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBChat;

import java.util.List;

public interface ZhiyinView extends BaseView {
    long getRoomId();
    int getRoomType();
    void setInputText(String text);
    void refreshItem(int position);
    String getDraft();
    List<DBChat> getChats();
    long getBoundSeq(boolean top);
    void addHistoryChats(List<DBChat> chats, boolean top);
    void addChats(List<DBChat> chats, boolean reset, boolean updateLatest);
}
