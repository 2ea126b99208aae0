package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Group status calls; setGroupStatusList takes its ids as a list of longs.
 */
public interface GroupSessionApi {
    int setGroupStatus(int groupId, int invokeId, long companyId, long requestId);

    int setGroupStatusList(int groupId, List<Long> groupList, long time);
}
