package com.selrilia.dabao.manager.group.dao;

/**
 * Group name, announcement and member remark changes: the update requests, the local write of the
 * new value, and the system chat announcing it. type 1 is the name, 2 the announcement, 3 the
 * remark.
 */
public interface RemarkStore {
    void saveGroupInfoChangeChat(long groupId, String text, int type);

    long saveGroupInfo(long groupId, String text, int type);

    int updateGroupInfo(long groupId, String text, int type, long requestId);

    int updateGroupMemberInfo(long groupId, String remark, long requestId);
}
