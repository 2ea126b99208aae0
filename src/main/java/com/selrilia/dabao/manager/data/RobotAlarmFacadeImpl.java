/*
 * Sends robot alarm requests (record query, file-info query, removal) through the inherited
 * NetApi. Each method returns -1 without a network call when the uid is not positive, and the two
 * list-taking methods also do so when the list is null.
 */
package com.selrilia.dabao.manager.data;

import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmRecordInfo;
import com.selrilia.dabao.manager.group.dao.GroupMemberApi;

import java.util.ArrayList;
import java.util.List;

public class RobotAlarmFacadeImpl extends BaseManager implements GroupMemberApi {

    public RobotAlarmFacadeImpl() {
        super();
    }

    @Override
    public int queryRobotAlarmRecord(int uid, long localId) {
        int ret = -1;

        if (uid <= 0) {
            return ret;
        }

        // Unlike AlarmFacadeImpl.queryAlarmRecord, no alarm type or time window is sent, only uid
        // and localId.
        ret = netApi.queryRobotAlarmRecord(uid, localId);
        return ret;
    }

    @Override
    public int queryAlarmRecordFileInfo(int uid, List<Long> userList, long localId) {
        int ret = -1;

        // Same request as AlarmFacadeImpl.queryAlarmRecordFileInfo: it queries alarm file info.
        if (uid <= 0 || userList == null) {
            return ret;
        }

        AlarmFileIdList alarmFileIdList = new AlarmFileIdList();
        alarmFileIdList.setDevUid(uid);
        // The cast needs userList to be an ArrayList at runtime; any other List type throws
        // ClassCastException.
        alarmFileIdList.setRecords((ArrayList) userList);
        ret = netApi.queryAlarmRecordFileInfo(alarmFileIdList, localId);

        return ret;
    }

    @Override
    public int removeAlarmRecord(int uid, List<Long> userList, long localId) {
        int ret = -1;

        if (uid <= 0 || userList == null) {
            return ret;
        }

        // The id list is wrapped in an AlarmRecordInfo for removal, with the same checks and the
        // same ArrayList requirement as the file-info query.
        AlarmRecordInfo alarmRecordInfo = new AlarmRecordInfo();
        alarmRecordInfo.setDevUid(uid);
        alarmRecordInfo.setRecords((ArrayList) userList);
        ret = netApi.removeAlarmRecord(alarmRecordInfo, localId);
        return ret;
    }

}
