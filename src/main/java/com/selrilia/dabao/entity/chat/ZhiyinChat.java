/*
 * Chat record wrapping one Zhiyin object. Its no-argument constructor leaves every base DBChat
 * field at its default, unlike the copying one.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.db.DBChat;

public class ZhiyinChat extends DBChat {
    private Zhiyin zhiyin;

    public ZhiyinChat(DBChat chat) {
        super(chat);
    }

    public ZhiyinChat() {
    }

    public Zhiyin getZhiyin() {
        return zhiyin;
    }

    public void setZhiyin(Zhiyin zhiyin) {
        this.zhiyin = zhiyin;
    }
}
