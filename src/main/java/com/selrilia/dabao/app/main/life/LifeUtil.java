/*
 * Static helpers for the life screens. Two methods pick a display label for a user record by
 * falling back through several fields. reportRecord stamps a record type and baby id with the
 * current time in seconds and hands the record to the statistics store. The methods share no state
 * with each other.
 */
package com.selrilia.dabao.app.main.life;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.main.life.util.LifeRecordRequest;
import com.selrilia.dabao.entity.UserInfo;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.database.StatisticsDao;

import java.util.Calendar;
import java.util.TimeZone;

public class LifeUtil {
    public static int counter=0;

    /**
     * Returns the first non-empty value among remark, nickname, account and uid, or "" when info
     * is null. For example, an empty remark and a nickname of "Mo" give "Mo".
     */
    public static String getUserDisplayName(UserInfo info) {
        String displayName;
        if (info == null) {
            displayName = "";
        } else {
            String remark = info.getRemark();
            String nickname = info.getNickname();
            String account = info.getAccount();
            String uid = String.valueOf(info.getUid());
            if (!TextUtils.isEmpty(remark)) {
                displayName = remark;
            } else if (!TextUtils.isEmpty(nickname)) {
                displayName = nickname;
            } else if (!TextUtils.isEmpty(account)) {
                displayName = account;
            } else if (!TextUtils.isEmpty(uid)) {
                displayName = uid;
            } else {
                displayName = "";
            }
        }
        return displayName;
    }

    /**
     * Uses the same fallback chain as getUserDisplayName, applied to the database record. The
     * alias is read into both the remark and the nickname slots, then the chain tries account and
     * finally the numeric id; a null info gives "".
     */
    public static String getDBUserDisplayName(DBUserInfo info) {
        String displayName;
        if (info == null) {
            displayName = "";
        } else {
            String remark = info.getAlias();
            String nickname = info.getAlias();
            String account = info.getAccount();
            String uid = String.valueOf(info.getId());
            if (!TextUtils.isEmpty(remark)) {
                displayName = remark;
            } else if (!TextUtils.isEmpty(nickname)) {
                displayName = nickname;
            } else if (!TextUtils.isEmpty(account)) {
                displayName = account;
            } else if (!TextUtils.isEmpty(uid)) {
                displayName = uid;
            } else {
                displayName = "";
            }
        }
        return displayName;
    }
    /**
     * Builds a LifeRecordRequest and passes it to StatisticsDao.insertAppEvent through the
     * context-scoped instance. What happens to the event after that is up to that store.
     */
    public static void reportRecord(int recordType,int babyId,Context context){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The GMT calendar's epoch milliseconds are divided by 1000, so the record carries whole
        // seconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000.
        long timeMillis = calendar.getTimeInMillis()/1000;
        LifeRecordRequest lifeRequest = new LifeRecordRequest(recordType,babyId,timeMillis);
        StatisticsDao.getInstance(context).insertAppEvent(lifeRequest);
    }

}
