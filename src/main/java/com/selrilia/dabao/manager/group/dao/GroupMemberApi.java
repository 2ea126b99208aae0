package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Robot alarm record requests for a device; they take an int device uid but long record ids.
 */
public interface GroupMemberApi {
    int queryAlarmRecordFileInfo(int devUid, List<Long> recordIds, long requestId);

    int queryRobotAlarmRecord(int devUid, long requestId);

    int removeAlarmRecord(int devUid, List<Long> recordIds, long requestId);
}
