package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Alarm record queries for a device; queryAlarmRecordFileInfo takes the record ids as a list of
 * longs.
 */
public interface GroupSessionApi {
    int queryAlarmRecord(int devUid, int alarmType, long time, long requestId);

    int queryAlarmRecordFileInfo(int devUid, List<Long> recordIds, long requestId);
}
