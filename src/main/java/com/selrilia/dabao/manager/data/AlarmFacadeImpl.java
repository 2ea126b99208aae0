/*
 * Builds alarm-record requests for one device uid and passes them to the inherited NetApi,
 * returning its int result. Both methods return -1 without any network call when the uid is not
 * positive, and the file-info query also does so when the id list is null.
 */
package com.selrilia.dabao.manager.data;

import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmType;
import com.selrilia.dabao.manager.group.dao.GroupSessionApi;

import java.util.ArrayList;
import java.util.List;

public class AlarmFacadeImpl extends BaseManager implements GroupSessionApi {

    public AlarmFacadeImpl() {
        super();
    }

    @Override
    public int queryAlarmRecord(int uid, int status, long time, long localId) {
        // -1 is the result for rejected input; otherwise the value comes straight from NetApi.
        int ret = -1;

        if (uid <= 0) {
            return ret;
        }

        // 13 digits means milliseconds, convert to seconds
        if (String.valueOf(time).length() == 13) {
            // For example, 1234567890123 becomes 1234567890, while a 10-digit value is left
            // unchanged.
            time /= 1000;
        }

        AlarmType alarmType = new AlarmType();
        alarmType.setDevUid(uid);
        alarmType.setAlarmType(status);
        // The query covers time-5 to time+5 seconds, so 1000 gives 995 to 1005; the long is
        // narrowed to int for each bound.
        alarmType.setStartTime((int) (time - 5));
        alarmType.setEndTime((int) (time + 5));

        ret = netApi.queryAlarmRecord(alarmType, localId);
        return ret;
    }

    @Override
    public int queryAlarmRecordFileInfo(int uid, List<Long> userList, long localId) {
        int ret = -1;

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

}
