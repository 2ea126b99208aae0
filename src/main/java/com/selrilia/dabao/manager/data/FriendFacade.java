/*
 * Handles one friend. Delete and remark requests go to the server through netApi with the caller's
 * requestId, while getFriend, setRemark and removeFriend work on local stores that the constructor
 * fetches as singletons. Both local write methods end with a friend-update broadcast through the
 * stored Context.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.FriendRelationStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.net.RemarkInfo;

public class FriendFacade extends BaseManager implements FriendRelationStore {

    private Context context;
    private SessionDBManager sessionStore;
    private FriendDataManager friendStore;
    private ChatDBManager chatStore;

    public FriendFacade(Context context) {
        this.context = context;
        sessionStore = SessionDBManager.getInstance();
        friendStore = FriendDataManager.getInstance();
        chatStore = ChatDBManager.getInstance();
    }

    @Override
    public int requestDeleteFriend(long uid, long requestId) {
        // uid is narrowed to int, so a value above Integer.MAX_VALUE wraps before it is sent.
        return netApi.onDeleteFriend((int) uid, requestId);
    }

    @Override
    public int updateRemark(long uid, String remark, long requestId) {
        RemarkInfo info = new RemarkInfo();
        // The same int narrowing as in requestDeleteFriend applies to the uid in the remark
        // request.
        info.setUid((int) uid);
        info.setRemark(remark);
        return netApi.onSetRemark(info, requestId);
    }

    @Override
    public DBFriend getFriend(long friendId) {
        return friendStore.getFriendByUid(friendId);
    }

    @Override
    public void setRemark(long uid, String remark) {
        // This changes only the local record; updateRemark is the call that sends a remark to the
        // server.
        friendStore.updateFriendRemark(0L, uid, remark);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.friend.update");
    }

    @Override
    public void removeFriend(long uid) {
        // Removal runs in this order: the single-room chats keyed by uid with companyId 0L, then
        // that session, then the friend row. The broadcast is sent last.
        chatStore.deleteRoomChats(uid, DBSession.ROOM_TYPE_SINGLE, 0L);
        sessionStore.deleteSession(uid, DBSession.ROOM_TYPE_SINGLE, 0L);
        friendStore.deleteFriend(0L, uid);

        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.friend.update");
    }

}
