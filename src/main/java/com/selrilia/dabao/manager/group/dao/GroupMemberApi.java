package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Group member network calls take an int group id but long uids.
 */
public interface GroupMemberApi {
    int addMembers(int groupId, List<Long> uidList, long token);

    int getGroupState(int groupId, long token);

    int removeMembers(int groupId, List<Long> uidList, long token);
}
