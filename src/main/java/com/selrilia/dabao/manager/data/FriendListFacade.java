/*
 * Lists friends and blocked friends and deletes a friend, using the same singleton stores as
 * FriendFacade. Its requestDeleteFriend and deleteFriend do the same steps as FriendFacade's
 * requestDeleteFriend and removeFriend, including the int narrowing of uid and the delete order.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.FriendStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;

import java.util.List;

public class FriendListFacade extends BaseManager implements FriendStore {

    private Context context;
    private SessionDBManager sessionStore;
    private FriendDataManager friendStore;
    private ChatDBManager chatStore;

    public FriendListFacade(Context context) {
        this.context = context;
        sessionStore = SessionDBManager.getInstance();
        friendStore = FriendDataManager.getInstance();
        chatStore = ChatDBManager.getInstance();
    }

    @Override
    public int requestDeleteFriend(long uid, long requestId) {
        return netApi.onDeleteFriend((int) uid, requestId);
    }

    @Override
    public List<DBFriend> getAllFriends() {
        // The friend list and the blocked list differ only in the first argument to
        // queryFriendsByType; both pass the same two true flags.
        return friendStore.queryFriendsByType(256, true, true);
    }

    @Override
    public void deleteFriend(long uid) {
        // The delete is local only; nothing goes to the server, and requestDeleteFriend is the
        // call that does that.
        chatStore.deleteRoomChats(uid, DBSession.ROOM_TYPE_SINGLE, 0L);
        sessionStore.deleteSession(uid, DBSession.ROOM_TYPE_SINGLE, 0L);
        friendStore.deleteFriend(0L, uid);

        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.friend.update");
    }

    @Override
    public List<DBFriend> getBlockedFriends() {
        return friendStore.queryFriendsByType(224, true, true);
    }
}
