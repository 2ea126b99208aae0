/*
 * Keeps the local friend list, friend notices and friend-request chat records in step with server
 * messages, matching each asynchronous reply to its request by sequence number. seqMap tags an
 * outstanding seq with what to do when its reply arrives, seqChildMap links each remark batch to
 * its parent friend-list seq, and friendMap collects the friends being rebuilt for that parent. A
 * friend-list refresh tagged by requestAllFriends continues when the version reply for that seq
 * arrives, then fetches remark batches and user info. It finishes in onFriendsResult or
 * onUserInfoResponse, whichever completes last. Results reach the UI through broadcasts.
 */
package com.selrilia.dabao.manager.net.friend;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.NoticeDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.AnswerMsg;
import com.veldevel.net.FriendRemark;
import com.veldevel.net.FriendVersion;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.ResponseFriend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendNetManager {
    private Context context;
    private NetApi netApi = NetApi.getInstance();
    private FriendDataManager friendDao;
    private SessionDBManager sessionDao;
    private NoticeDataManager noticeDao;
    private ChatDBManager chatDao;
    /**
     * Maps a pending seq to its tag. The tag is one of: a flow name (get_all_friend,
     * add_friend_request, add_friend_response), an empty string for other remark fetches, the
     * target uid as a Long from requestBeFriend, or a DBNotice waiting for user info. Each tag is
     * removed once its reply is handled.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Object> seqMap = new HashMap<>();
    /**
     * Maps a remark batch seq to its parent friend-list seq. While any value here equals a parent,
     * onFriendsResult waits for more batches.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> seqChildMap = new HashMap<>();
    /**
     * Holds, per parent seq, the friends keyed by uid whose remark version changed. Versions are
     * filled in onFriendVersionResponse and remarks in onFriendRemarkResponse; onFriendsResult
     * then saves and drops the entry.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Map<Integer, DBFriend>> friendMap = new HashMap<>();

    public FriendNetManager(Context context) {
        this.context = context;
        friendDao = FriendDataManager.getInstance();
        sessionDao = SessionDBManager.getInstance();
        chatDao = ChatDBManager.getInstance();
        noticeDao = NoticeDataManager.getInstance();
    }

    /**
     * Forgets every pending seq, so later replies to onUserInfoResponse or onFriendRemarkResponse
     * for those seqs are only logged.
     */
    public synchronized void clearCache() {
        seqMap.clear();
        seqChildMap.clear();
        friendMap.clear();
    }

    /**
     * 删除好友，好友关系表，聊天记录表，会话表均清除
     */
    public void deleteFriend(int uid) {
        Logger.logInfo("NewFriendNetManager", "deleteFriend,uid=" + uid);
        sessionDao.deleteSession(uid, DBSession.ROOM_TYPE_SINGLE, 0l);
        friendDao.deleteFriend(0l, uid);
        chatDao.deleteRoomChats(uid, DBSession.ROOM_TYPE_SINGLE, 0l);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.friend.update");
    }

    /**
     * Routes a server message by its type number and ignores unlisted types. Types 6 and 8 use
     * only data, 11 and 13 hand on each list item, and data of the wrong class is treated as
     * absent.
     */
    public void dispatch(int type, int result, Object data, long seq) {
        switch (type) {
            case 5:
                onUserInfoNotice(result, data, seq);
                break;
            case 6:
                onFriendRequest(data instanceof RequestFriend ? (RequestFriend) data : null);
                break;
            case 8:
                AnswerMsg answerMsg = data instanceof AnswerMsg ? (AnswerMsg) data : null;
                if (answerMsg != null) {
                    // Answers from the server are recorded with deviceId 0 and isNeedRefresh
                    // false, so an acceptance fetches user info tagged add_friend_response.
                    answerFriend(answerMsg.getAnswer_uid(), answerMsg.getAnswer_type(), 0l, false);
                }
                break;
            case 15:
                onFriendVersionResponse(result, data, seq);
                break;
            case 17:
                onFriendRemarkResponse(result, data, seq);
                break;
            case 11:
                onFriendRequestList(result, data, seq);
                break;
            case 13:
                onFriendResponseList(result, data, seq);
                break;
        }
    }

    /**
     * 获取用户信息之后，插入通知表，会话表等,并且更新UI
     */
    public void onUserInfoByOther(int result, List<DBUserInfo> dbUserInfos, Object object, long seq) {
        // Acts only when the tag is a DBNotice; any other tag, such as an empty string, is dropped
        // silently. Only the first user info is used.
        Logger.logInfo("NewFriendNetManager", "getUserInfoByOther, result=" + result + ",seq=" + seq);
        if (object instanceof DBNotice) {
            DBNotice dbNotice = (DBNotice) object;
            if (dbUserInfos != null && !dbUserInfos.isEmpty() && result == 0) {
                DBUserInfo dbUserInfo = dbUserInfos.get(0);
                Date date = new Date();
                //更新通知表
                dbNotice.setTitle(dbUserInfo.getAlias());
                // Accounts exactly 32 characters long get avatar id -1 instead of the user's own
                // avatar id.
                if (dbUserInfo.getAccount().length() == 32) {
                    dbNotice.setAvatarId(-1l);
                } else {
                    dbNotice.setAvatarId(dbUserInfo.getAvatarId());
                }
                dbNotice.setCreateDate(date.getTime());
                dbNotice.setUpdateDate(date.getTime());
                dbNotice.setUserType(dbUserInfo.getType());
                //更新会话
                DBSession session = new DBSession();
                // All notices share one session row keyed by NOTICE_ID; its update date is set to
                // now.
                session.setRoomId(DBSession.NOTICE_ID);
                session.setRoomType(DBSession.ROOM_TYPE_NOTICE);
                session.setUpdateDate(date.getTime());

                long n = noticeDao.saveNotice(dbNotice);
                long s = sessionDao.saveSession(session);
                // Broadcasts fire only when at least one save returns a positive value; here
                // result is 0, so notifyError carries success.
                if (n > 0 || s > 0) {
                    Logger.logInfo("NewFriendNetManager", "getUserInfoByOther,n=" + n + ",s=" + s);
                    notifyError(result, seq);
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
                    AccountManager2.notifyDataChanged(context);
                }
            } else {
                // Also reached with result 0 when the user-info list is empty, so listeners get 0
                // without a notice being written.
                notifyError(result, seq);
            }
        }
    }

    /**
     * 获取好友列表结果
     */
    public synchronized void onFriendsResult(int result, long seq) {
        // Finishes a friend-list seq once no remark batch is pending for it. Example: batches A
        // and B belong to seq 7. A's reply calls this while B still maps to 7, so it only logs;
        // B's reply saves the collected friends. The broadcast is sent only if seq 7 is also gone
        // from seqMap, meaning the user-info step is done; otherwise onUserInfoResponse sends it.
        Logger.logInfo("NewFriendNetManager", "getFriendsResult,result=" + result + ",seq=" + seq);
        if (seqChildMap.containsValue(seq)) {
            //还有分组请求中
            Logger.logInfo("NewFriendNetManager", "userInfoResult,seq=" + seq + ",No end");
        } else {
            // The entry is removed before saving, so the same friends are not saved twice.
            if (friendMap.containsKey(seq)) {
                //更新数据库
                List<DBFriend> dbFriends = new ArrayList<>();
                Map<Integer, DBFriend> map = friendMap.get(seq);
                friendMap.remove(seq);
                if (map != null) {
                    for (Map.Entry<Integer, DBFriend> entry : map.entrySet()) {
                        DBFriend friend = entry.getValue();
                        if (friend != null) {
                            dbFriends.add(friend);
                        }
                    }
                    map.clear();
                }
                friendDao.saveFriends(dbFriends);
            } else {
                // No friends were collected (failed send, error reply or nothing changed), so the
                // seq ends here and the broadcast below fires.
                seqMap.remove(seq);
            }

            if (!seqMap.containsKey(seq)) {
                //最外层获取好友列表seq请求,发送广播更新UI
                BroadcastManager.UserBroadcasts.sendFriendResponse(context, result, seq);
            }

            Logger.logInfo("NewFriendNetManager", "getUserInfoResult, mSeqMap,size=" + seqMap.size() + ",mSeqChildMap,size=" + seqChildMap.size()
                    + ",mFriendMap,size=" + friendMap.size());
        }
    }

    /**
     * 版本回复，与本地做对比
     */
    @SuppressLint("UseSparseArrays")
    public synchronized void onFriendVersionResponse(int result, Object object, long seq) {
        // Each server entry is compared with the stored friend of the same uid, and a uid missing
        // locally counts as changed in both versions. Example: server uid 12 with base 3 and
        // remarks 5, against a local base 3 and remarks 4, only needs remarks. So 12 gets a
        // friendMap entry but no user-info request.
        Logger.logInfo("NewFriendNetManager", "getFriendVersionResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        List<FriendVersion> friendVersions = object instanceof List ? (List<FriendVersion>) object : null;
        if (friendVersions != null && result == 0) {
            List<DBFriend> localList = friendDao.getFriendList(false);
            Logger.logInfo("NewFriendNetManager", "localList,size=" + (localList != null ? localList.size() : 0));
            List<Integer> remarkList = new ArrayList<>();
            List<Integer> userInfoList = new ArrayList<>();
            for (FriendVersion friendVersion : friendVersions) {
                if (friendVersion != null) {
                    int uid = friendVersion.getUid();
                    int baseVersion = friendVersion.getBase_version();
                    int remarksVersion = friendVersion.getRemarks_version();
                    boolean isUserInfoUpdate = true;
                    boolean isRemarksUpdate = true;
                    if (localList != null && !localList.isEmpty()) {
                        for (DBFriend dbFriend : localList) {
                            if (dbFriend != null && uid == dbFriend.getUid()) {
                                int localBase = dbFriend.getUserInfoVersion();
                                int localRemarks = dbFriend.getRemarkVersion();
                                isUserInfoUpdate = baseVersion != localBase;
                                isRemarksUpdate = remarksVersion != localRemarks;
                                break;
                            }
                        }
                    }
                    if(isUserInfoUpdate){
                        userInfoList.add(uid);
                    }
                    // Only uids with a changed remark version get a DBFriend to save; a uid
                    // needing only user info is refreshed through the user-info request.
                    if (isRemarksUpdate) {
                        //获取别名列表
                        Map<Integer, DBFriend> map = friendMap.get(seq);
                        if (map == null) {
                            map = new HashMap<>();
                            friendMap.put(seq, map);
                        }
                        DBFriend friend = map.get(uid);
                        if (friend == null) {
                            friend = new DBFriend();
                            map.put(uid, friend);
                        }

                        friend.setUid(uid);
                        friend.setUserInfoVersion(baseVersion);
                        friend.setRemarkVersion(remarksVersion);
                        remarkList.add(uid);
                    }
                }
            }
            Logger.logInfo("NewFriendNetManager", "getFriendVersionResponse," +
                    "remarkList,size=" + remarkList.size() + ",userInfoList.size=" + userInfoList.size());
            // Nothing changed, so the seq is cleared and onFriendsResult broadcasts success right
            // away.
            if (remarkList.isEmpty() && userInfoList.isEmpty()) {
                //本地已是最新版本
                seqMap.remove(seq);
                onFriendsResult(result, seq);
            } else {
                //请求更新数据
                if (!remarkList.isEmpty()) {
                    //获取别名列表
                    requestFriendInfo(remarkList, seq);
                }
                // The seq keeps its tag while user info is fetched under the same seq, so
                // onUserInfoResponse can send the final broadcast. Without a user-info step, the
                // tag is removed so that the last remark reply broadcasts.
                if (!userInfoList.isEmpty()) {
                    //获取基础信息
                    BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, userInfoList, seq);
                } else {
                    seqMap.remove(seq);
                }
            }
        } else {
            onFriendsResult(result, seq);
        }
    }

    /**
     * Removes the tag before acting, so each reply is handled once. Example: for a get_all_friend
     * seq whose remark batches are done, the friend response is broadcast here; if batches are
     * still pending, the last remark reply broadcasts instead.
     */
    public synchronized void onUserInfoResponse(int result, List<DBUserInfo> dbUserInfos, long seq) {
        Logger.logInfo("NewFriendNetManager", "getUserInfoResponse, result=" + result + ",seq=" + seq);

        if (!seqMap.containsKey(seq)) {
            Logger.logInfo("NewFriendNetManager", "getUserInfoResponse, not exist,seq=" + seq);
        } else {
            Object object = seqMap.get(seq);
            String text = object instanceof String ? (String) object : null;
            seqMap.remove(seq);

            Logger.logInfo("NewFriendNetManager", "getUserInfoResponse,text=" + text + ",seq=" + seq);
            if ("get_all_friend".equals(text)) {
                //获取所有好友请求
                if (!seqChildMap.containsValue(seq)) {
                    //获取好友列表并且刷新UI
                    BroadcastManager.UserBroadcasts.sendFriendResponse(context, result, seq);
                }
            } else if ("add_friend_request".equals(text)) {
                //好友请求
                recordFriendRequest(dbUserInfos, true);
            } else if ("add_friend_response".equals(text)) {
                //好友回复
                recordFriendRequest(dbUserInfos, false);
            } else {
                //其他情况，系统通知，更新通知表，会话表
                onUserInfoByOther(result, dbUserInfos, object, seq);
            }
        }
    }

    /**
     * Sends one remark batch under a fresh child seq. A failed send removes the child and calls
     * onFriendsResult with the error code, which still waits if other batches remain. Its only
     * caller, requestFriendInfo, holds the lock.
     */
    private void requestFriendRemarks(List<Integer> uids, long seq) {
        if (uids != null && !uids.isEmpty()) {
            long childSeq = CharUtils.nextSeq();
            //加入子请求的,最外层seq (before the send: the response comes on another thread)
            seqChildMap.put(childSeq, seq);
            int result = netApi.onGetFriendRemarks(uids, childSeq);
            if (result != 0) {
                seqChildMap.remove(childSeq);
                onFriendsResult(result, seq);
            }
        }
    }

    /**
     * 获取好友关系表
     */
    public synchronized void requestAllFriends(long seq) {
        // The tag is stored before the send (the response comes on another thread), and stays
        // when sending fails. onFriendsResult then removes it and broadcasts the error code.
        seqMap.put(seq, "get_all_friend");
        int result = netApi.onGetFriendUIDs(seq);
        Logger.logInfo("NewFriendNetManager", "onGetFriendsRequest, result=" + result + ",seq=" + seq);
        if (result != 0) {
            onFriendsResult(result, seq);
        }
    }

    /**
     * Expects the Long uid that requestBeFriend stores; any other tag, or none, gives uid -1 and
     * an error report. On success it builds an outgoing, read friend notice. The notice is
     * completed from stored user info, or parked under the same seq until onUserInfoResponse
     * delivers that info.
     */
    public synchronized void onUserInfoNotice(int result, Object object, long seq) {
        Object object1 = seqMap.get(seq);
        seqMap.remove(seq);
        long uid = object1 instanceof Long ? (long) object1 : -1l;
        if (result == 0 && uid >= 0) {
            DBUserInfo dbUserInfo = UserInfoDBManager.getInstance().findUserInfoById(uid);
            List<DBUserInfo> dbUserInfos = new ArrayList<>();
            dbUserInfos.add(dbUserInfo);
            DBNotice dbNotice = new DBNotice();
            dbNotice.setFromId(Constant.UID);
            dbNotice.setToId(uid);
            dbNotice.setType(DBNotice.TYPE_FRIEND);
            dbNotice.setState(DBNotice.STATE_NORMAL);
            dbNotice.setIsRead(true);
            if (dbUserInfo == null) {
                // not stored yet: asked for first under the same seq, as onFriendRequest does
                seqMap.put(seq, dbNotice);
                List<Integer> uids = new ArrayList<>();
                uids.add((int) uid);
                BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, uids, seq);
                return;
            }

            onUserInfoByOther(result, dbUserInfos, dbNotice, seq);
        } else {
            notifyError(result, seq);
        }

    }

    //获取的请求列表
    public void onFriendRequestList(int result, Object object, long seq) {
        // Each request becomes its own notice and user-info lookup; result and seq are not used.
        List<RequestFriend> list = object instanceof List ? (List<RequestFriend>) object : null;
        if (list != null && !list.isEmpty()) {
            for (RequestFriend requestFriend : list) {
                onFriendRequest(requestFriend);
            }
        }
    }

    //获取的回复列表
    public void onFriendResponseList(int result, Object object, long seq) {
        // Each answer is recorded the same way as message type 8; result and seq are not used.
        List<ResponseFriend> list = object instanceof List ? (List<ResponseFriend>) object : null;
        if (list != null && !list.isEmpty()) {
            for (ResponseFriend responseFriend : list) {
                if (responseFriend != null) {
                    answerFriend(responseFriend.getAnswer_user_id(), responseFriend.getAnswer_type(), 0l, false);
                }
            }
        }

    }

    //获取的请求
    public synchronized void onFriendRequest(RequestFriend friend) {
        // Builds an unread incoming notice and parks it under a fresh seq; the user-info reply
        // then fills its title and avatar and saves it. A null request is ignored.
        if (friend != null) {
            DBNotice notice = new DBNotice();
            notice.setFromId(friend.getAsk_uid());
            notice.setToId(Constant.UID);
            notice.setDevId(friend.getDev_uid());
            notice.setMsgId(friend.getMsg_id());
            notice.setDesc(friend.getDsc());
            notice.setType(DBNotice.TYPE_FRIEND);
            notice.setState(DBNotice.STATE_NORMAL);
            notice.setIsRead(false);

            List<Integer> uids = new ArrayList<>();
            uids.add((int) notice.getFromId());

            long seq1 = CharUtils.nextSeq();
            seqMap.put(seq1, notice);
            //更新好友通知表,获取uid的用户信息
            BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, uids, seq1);
        }

    }

    /**
     * Splits uids into batches of at most REQUEST_MAX_LIST_COUNT, recursing on the rest. With a
     * limit of 50, 120 uids go out as 50, 50 and 20, each under its own child seq. An empty tag is
     * stored only if the parent seq has none, so a get_all_friend tag is kept.
     */
    public synchronized void requestFriendInfo(List<Integer> uids, long seq) {
        if (uids != null && !uids.isEmpty()) {
            if (!seqMap.containsKey(seq)) {
                //获取好友列表之类
                seqMap.put(seq, "");
            }
            if (uids.size() > Constant.REQUEST_MAX_LIST_COUNT) {
                List<Integer> first = uids.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
                List<Integer> last = uids.subList(Constant.REQUEST_MAX_LIST_COUNT, uids.size());
                requestFriendRemarks(first, seq);
                requestFriendInfo(last, seq);
            } else {
                requestFriendRemarks(uids, seq);
            }
        }

    }


    /**
     * Forwards any result code, 0 included, through the add-friend response broadcast;
     * onUserInfoByOther also calls it on success.
     */
    public void notifyError(int result, long seq) {
        BroadcastManager.UserBroadcasts.sendAddBeFriendResponse(context, result, seq);
    }

    /**
     * Stores the target uid before sending so onUserInfoNotice can find it; a failed send drops it
     * and reports the code.
     */
    public synchronized void requestBeFriend(long uid, long seq) {
        RequestBeFriend beFriend = new RequestBeFriend();
        beFriend.setUid((int) uid);
        beFriend.setDesc("");
        seqMap.put(seq, uid);
        int code = netApi.onRequestBeFriend(beFriend, seq);
        if (code != 0) {
            //请求出错
            seqMap.remove(seq);
            notifyError(code, seq);
        }
    }

    /**
     * 别名回复，写入对应好友列表请求的缓存
     */
    public synchronized void onFriendRemarkResponse(int result, Object object, long seq) {
        if (!seqChildMap.containsKey(seq)) {
            Logger.logInfo("NewFriendNetManager", "getFriendRemarkResponse, seq exist");
        } else {
            Long parentSeq = seqChildMap.get(seq);
            if (parentSeq != null) {
                seqChildMap.remove(seq);
                Logger.logInfo("NewFriendNetManager", "getFriendRemarkResponse, result=" + result + ",seq=" + seq + ",parentSeq=" + parentSeq);
                List<FriendRemark> remarks = object instanceof List ? (List<FriendRemark>) object : null;
                // Remarks apply only to friends already collected for the parent; other uids are
                // skipped.
                if (result == 0 && remarks != null && !remarks.isEmpty()) {
                    int size = remarks.size();
                    for (int index = 0; index < size; index++) {
                        FriendRemark remark = remarks.get(index);
                        if (remark != null) {
                            Map<Integer, DBFriend> map = friendMap.get(parentSeq);
                            if (map != null) {
                                DBFriend friend = map.get(remark.getUid());
                                if (friend != null) {
                                    friend.setRemark(remark.getRemark());
                                }
                            }
                        }
                    }
                }
                // The parent is finished with code 0 whatever this reply's result, so after a
                // failed batch the friends are still saved with their versions.
                onFriendsResult(0, parentSeq.longValue());
            }
        }
    }

    /**
     * Checks seqMap only; pending remark batches in seqChildMap are not counted.
     */
    public synchronized boolean hasPendingRequest(long seq) {
        return seqMap.containsKey(seq);
    }

    /**
     * 答复好友
     *
     * @param uid           用户uid
     * @param type          0拒绝,1同意
     * @param deviceId      设备ID
     * @param isNeedRefresh true时记录为好友请求,否则记录为好友回复
     */
    public synchronized void answerFriend(long uid, int type, long deviceId, boolean isNeedRefresh) {
        // Negative uids are ignored. Only an acceptance with deviceId 0 fetches user info, and the
        // tag later makes recordFriendRequest write an outgoing or incoming record. The notice
        // state is updated for every non-negative uid.
        if (uid >= 0) {
            if (type == 1) {
                //获取uid的用户信息,更新通知表
                if (deviceId == 0l) {
                    long seq1 = CharUtils.nextSeq();
                    List<Integer> uids = new ArrayList<>();
                    uids.add((int) uid);
                    //为了区分当前业务
                    seqMap.put(seq1, isNeedRefresh ? "add_friend_request" : "add_friend_response");
                    //更新好友通知表
                    BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, uids, seq1);
                }
            }
            noticeDao.updateNoticeState(uid, Constant.UID, deviceId, type);
            //更新通知中心
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
        }
    }

    /**
     * Records an accepted friendship from the first user info. It marks the notice read and adds a
     * system chat line, outgoing and read for a request or incoming and unread for a reply. It
     * then saves the friend in group 0 and the session. The chat is inserted regardless of the
     * saves, but broadcasts need a positive save result.
     */
    private void recordFriendRequest(List<DBUserInfo> dbUserInfos, boolean isRequest) {
        if (dbUserInfos != null && !dbUserInfos.isEmpty()) {
            DBUserInfo dbUserInfo = dbUserInfos.get(0);
            if (dbUserInfo != null) {
                int uid = dbUserInfo.getId().intValue();
                Date date = new Date();
                DBSession session = new DBSession();
                session.setRoomId(uid);
                session.setRoomType(DBSession.ROOM_TYPE_SINGLE);
                session.setUpdateDate(date.getTime());

                DBChat chat = new DBChat();
                chat.setRoomId(uid);
                chat.setRoomType(DBSession.ROOM_TYPE_SINGLE);
                if (isRequest) {
                    //好友请求记录
                    chat.setFromId(Constant.UID);
                    chat.setToId(uid);
                    chat.setState(DBChat.STATE_SEND_SUCCESS);
                    chat.setData(context.getResources().getString(R.string.qh_add_friend_request));
                    chat.setIsRead(true);
                } else {
                    //好友回复记录
                    chat.setFromId(uid);
                    chat.setToId(Constant.UID);
                    chat.setState(DBChat.STATE_RECV);
                    chat.setData(context.getResources().getString(R.string.qh_add_friend_response));
                    chat.setIsRead(false);
                }
                chat.setDate(date.getTime());
                chat.setType(DBChat.TYPE_SYSTEM);

                //将好友通知添加为已读
                noticeDao.updateNoticeRead(uid, Constant.UID, 0L, true);

                //添加记录
                chatDao.insertChat(chat);
                //更新好友关系表
                DBFriend friend = new DBFriend();
                friend.setUid(uid);
                friend.setGroupId(0L);
                //更新数据库
                long sf = friendDao.saveFriend(friend);
                long s = sessionDao.saveSession(session);
                if (sf > 0 || s > 0) {
                    Logger.logInfo("NewFriendNetManager", "好友表，" + " 会话表已更新");
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.friend.update");
                    AccountManager2.notifyDataChanged(context);
                }

            }

        }

    }

}
