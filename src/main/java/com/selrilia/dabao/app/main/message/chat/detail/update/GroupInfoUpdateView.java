/*
 * Supplies the presenter with the group id, field type and entered text.
 */
package com.selrilia.dabao.app.main.message.chat.detail.update;

import com.selrilia.dabao.app.base.BaseView;

public interface GroupInfoUpdateView extends BaseView {
    int getGroupId();
    int getType();
    String getInputText();
}
