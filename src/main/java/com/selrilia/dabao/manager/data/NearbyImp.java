/*
 * Serves the nearby feature: location upload and nearby-list requests go through netApi, while
 * chats, unread counts, read marks, user info and friend checks go to three store singletons held
 * in fields. Store calls that take an extra trailing argument pass 0 or 0L here.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.group.dao.LocalChatStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.net.GPSInfo;

import java.util.List;

public class NearbyImp extends BaseManager implements LocalChatStore {
    private ChatDBManager chatManager = ChatDBManager.getInstance();
    private FriendDataManager friendManager = FriendDataManager.getInstance();
    private UserInfoDBManager userInfoManager = UserInfoDBManager.getInstance();

    @Override
    public int updateLocation(double lng, double lat, long submitTime) {
        GPSInfo gpsInfo = new GPSInfo();
        gpsInfo.setLatitude(lat);
        gpsInfo.setLongitude(lng);
        return netApi.uploadGPSInfo(gpsInfo, submitTime);
    }

    @Override
    public int queryNearbyList(long requestId) {
        return netApi.queryNearbyList(requestId);
    }

    @Override
    public DBChat getLatestChat(long roomId, int roomType) {
        return chatManager.queryLatest(roomId, roomType, 0L);
    }

    @Override
    public List<DBChat> getNearbyChats() {
        // Returns the chats listed for sessions of room type ROOM_TYPE_NEAR.
        return chatManager.querySessionsByRoomType(DBSession.ROOM_TYPE_NEAR);
    }

    @Override
    public List<DBUserInfo> getUsers(List<Long> uids) {
        return userInfoManager.listUserInfosByIds(uids);
    }

    @Override
    public int countUnread(long uid, int roomType) {
        // The store's count is narrowed to int.
        return (int) chatManager.countUnread(uid, roomType, 0);
    }

    @Override
    public boolean hasFriend(long uid) {
        // uid is checked as the second argument, with 0 as the first.
        return friendManager.hasFriend(0, uid);
    }

    @Override
    public void markChatRead(long uid, int roomType) {
        chatManager.markAllRead(uid, roomType, 0);
    }

}
