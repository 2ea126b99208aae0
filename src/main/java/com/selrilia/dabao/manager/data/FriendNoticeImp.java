/*
 * Passes notice saving, listing and read-marking straight to the NoticeDataManager singleton, and
 * turns a stored notice into a ResponseBeFriend request sent through netApi.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.manager.group.dao.NoticeStore;
import com.selrilia.dabao.manager.store.NoticeDataManager;
import com.veldevel.net.ResponseBeFriend;

import java.util.List;

public class FriendNoticeImp extends BaseManager implements NoticeStore {
    private NoticeDataManager noticeManager = NoticeDataManager.getInstance();

    @Override
    public long saveNotice(DBNotice notice) {
        return noticeManager.saveNotice(notice);
    }

    @Override
    public List<DBNotice> getNotices() {
        return noticeManager.getNotices();
    }

    @Override
    public void markAllNoticesRead() {
        noticeManager.markAllNoticesRead();
    }

    @Override
    public int respondToFriendRequest(DBNotice notice, long requestId) {
        // A null notice yields -1 without any network call.
        if(notice == null)
            return -1;
        ResponseBeFriend mResponseBeFriend = new ResponseBeFriend();

        // The notice's long ids are narrowed to int for the request, so values beyond
        // Integer.MAX_VALUE wrap.
        mResponseBeFriend.setAsk_uid((int) notice.getFromId());
        mResponseBeFriend.setDev_uid((int) notice.getDevId());
        mResponseBeFriend.setMsg_id((int) notice.getMsgId());
        mResponseBeFriend.setType(notice.getType());
        mResponseBeFriend.setPermission(notice.getPermission());
        // requestId is passed alongside the request object, not stored in it.
        return netApi.onResponseBeFriend(mResponseBeFriend, requestId);
    }

}
