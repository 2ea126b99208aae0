/*
 * Returns the group chats from the GroupChatDataManager singleton, which the constructor fetches
 * once, by passing true to getAllGroups.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.manager.group.dao.GroupChatStore;
import com.selrilia.dabao.manager.store.GroupChatDataManager;

import java.util.List;

public class GroupChatListFacade extends BaseManager implements GroupChatStore {

    private GroupChatDataManager groupChatStore;

    public GroupChatListFacade() {
        groupChatStore = GroupChatDataManager.getInstance();
    }

    @Override
    public List<DBGroupChatInfo> getGroupChats() {
        return groupChatStore.getAllGroups(true);
    }
}
