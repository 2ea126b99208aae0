/*
 * Wraps one DBChat for receiving or sending. The constructor rebuilds the chat as the subclass's
 * own chat type, refreshes its display time and state, then passes the raw data string to
 * parseData for incoming messages or to buildData for outgoing ones. Callers then use prepare to
 * attach the sender, group or company. When that data is not stored locally, prepare broadcasts a
 * request and returns false so the caller can retry later. send goes through sendMessage, which
 * turns room type and company into the channel and organisation codes given to NetApi.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager.ChatBroadcasts;
import com.selrilia.dabao.manager.BroadcastManager.CompanyBroadcasts;
import com.selrilia.dabao.manager.BroadcastManager.UserBroadcasts;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.NetApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 聊天基类
 */
public abstract class AbstractChatFactory<T extends DBChat> implements ChatTask<T> {
    /**
     * 数据管理器
     */
    private FriendDataManager friendManager = FriendDataManager.getInstance();
    private GroupChatDataManager groupChatManager = GroupChatDataManager.getInstance();
    private UserInfoDBManager userInfoManager = UserInfoDBManager.getInstance();
    private CompanyStore companyManager = CompanyStore.getInstance();
    /**
     * Every manager is taken from its singleton when the instance is created; seqManager is used
     * only by getSeq.
     */
    private ChatDBManager seqManager = ChatDBManager.getInstance();

    /**
     * 聊天对象
     */
    protected T chat;

    /**
     * Only reachable through this() below, so every subclass has to pass a chat to the protected
     * constructor.
     */
    private AbstractChatFactory() {

    }

    /**
     * The chat field must be set first, because updateDateText, parseData and buildData all work
     * on it, while the raw data is read from the argument. Subclass field initialisers run only
     * after this constructor returns, so parseData and buildData must not depend on them.
     */
    protected AbstractChatFactory(DBChat chat, boolean isIncoming) {
        this();
        if (chat == null) {
            throw new NullPointerException("AbstractChatFactory,消息基类不能为空");
        }
        // If createChat returns null, updateDateText does nothing and the subclass parse or build
        // method receives a null chat field.
        this.chat = createChat(chat);
        updateDateText();
        if (isIncoming) {
            parseData(chat.getData());
        } else {
            buildData(chat.getData());
        }
    }

    /**
     * 加载用户信息
     *
     * @param uid       发言用户id
     * @param groupId   群id
     * @param companyId 公司id
     * @param seq       流水号
     */
    private boolean loadUserInfo(long uid, long groupId, long companyId, long seq) {
        // Lookup order: the id -3 is built by DabaoHelper.buildRobotUserInfo. Group, company or
        // other-user cases try a company member (keeping the member name as remark) or the friend
        // entry in the group. The plain own-uid case reads the stored profile, and any miss falls
        // back to findUserInfoById. On success a DBFriend is attached to the chat and true is
        // returned.
        DBUserInfo userInfo = null;
        DBFriend f = null;
        String temp = null;
        try {
            if (uid == -3L) {
                userInfo = DabaoHelper.buildRobotUserInfo(uid);
            } else if (groupId != 0 || companyId != 0 || uid != Constant.UID) {
                if (companyId > 0) {
                    DBMember member = companyManager.findMemberByUid((int) companyId, (int) uid);
                    if (member != null) {
                        userInfo = member.getDbUserInfo();
                        temp = member.getName();
                    }
                } else {
                    // Reached with companyId 0; callers for single rooms also pass groupId 0.
                    f = friendManager.getFriendInGroup(groupId, uid);
                    if (f != null) {
                        userInfo = f.getUserInfo();
                    }
                }
            } else {
                userInfo = userInfoManager.findUserInfoById(uid);
            }
            if (userInfo == null) {
                userInfo = userInfoManager.findUserInfoById(uid);
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }

        if (userInfo == null) {
            Logger.logInfo("AbstractChatFactory", "没有用户信息，重新请求");
            List<Integer> ids = new ArrayList<>();
            ids.add((int) uid);
            // Requests the single missing id, passing seq with it, and reports false so the
            // message can be prepared again later.
            UserBroadcasts.sendUserInfoRequest(QHApplication.getInstance(), ids, seq);
            return false;
        } else {
            // No group friend entry exists here, so a new DBFriend is built; its remark is the
            // company member name, or null outside companies.
            if (f == null) {
                f = new DBFriend();
                f.setUid(uid);
                f.setRemark(temp);
            }
            f.setUserInfo(userInfo);
            chat.setFriend(f);
            return true;
        }
    }

    /**
     * Reads T from the direct superclass's type arguments, e.g. AlarmChatFactory extends
     * AbstractChatFactory<AlarmChat> gives AlarmChat.class. This needs the concrete class to
     * extend this class directly with a concrete type argument; otherwise the ParameterizedType
     * cast fails.
     */
    private Class<T> getChatClass() {
        Type type = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) type).getActualTypeArguments();
        return (Class<T>) params[0];
    }

    private void updateDateText() {
        // Skipped when there is no chat or Constant.UID is not positive, leaving date text and
        // state as they were.
        if (chat == null || Constant.UID <= 0) return;
        int state = chat.getState();
        long date = chat.getDate();
        long curTime = new Date().getTime();
        // 状态为1且超过10分钟,改为状态3
        if (state == DBChat.STATE_SENDING && curTime - date > (10 * 60 * 1000)) {
            state = DBChat.STATE_SEND_ERROR;
        }
        String dateText = DateUtil.formatSmartTime(QHApplication.getInstance(), date, true);
        chat.setDateText(dateText);
        chat.setState(state);
    }

    @Override
    public int send(long seq) {
        // Sends straight away; types that need an upload first, such as FileChatFactory, override
        // this.
        return sendMessage(seq);
    }

    @Override
    public int onUploadFinished(long fileId, int fileType, long seq) {
        // Default for types without uploads: nothing is done and 0 is reported.
        return 0;
    }

    /**
     * For any type except recall, builds T through its public constructor taking a DBChat; any
     * reflection failure is printed and null is returned. Recall messages reuse the given object
     * through an unchecked cast to T.
     */
    public T createChat(DBChat dbChat) {
        T t = null;
        int type = dbChat.getType();
        if (type != DBChat.TYPE_RECALL) {
            try {
                Class<T> clazz = getChatClass();
                Constructor<T> constructor;
                constructor = clazz.getConstructor(DBChat.class);
                Object obj = constructor.newInstance(dbChat);
                t = obj instanceof DBChat ? (T) obj : null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // 类型10001直接使用原始DBChat
            t = (T) dbChat;
        }
        return t;
    }

    /**
     * 解析收到的消息数据
     *
     * @param data 原始消息数据
     */
    protected abstract void parseData(String data);

    /**
     * 构建发送数据
     *
     * @param data 原始消息数据
     */
    protected abstract void buildData(String data);

    /**
     * Payload actually sent by sendMessage; it may differ from the stored data, as in
     * FileChatFactory, which strips the local path.
     */
    protected abstract String getData();

    @Override
    public boolean prepare(boolean attachDB, boolean isIncoming, long seq) {
        // System and recall messages and room types not listed below need nothing and pass at
        // once. Single, zhiyin and near rooms resolve one user through loadUserInfo.
        int type = chat.getType();
        if (type == DBChat.TYPE_SYSTEM || type == DBChat.TYPE_RECALL) {
            return true;
        } else {
            int roomType = chat.getRoomType();
            switch (roomType) {
                default:
                    return true;
                case DBSession.ROOM_TYPE_SINGLE:
                case DBSession.ROOM_TYPE_ZHIYIN:
                case DBSession.ROOM_TYPE_NEAR:
                    // For incoming chats buildChat set the room id to the other party's id;
                    // outgoing chats use the sender.
                    long uid = isIncoming ? chat.getRoomId() : chat.getFromId();
                    return loadUserInfo(uid, 0, chat.getCompanyId(), seq);
                case DBSession.ROOM_TYPE_GROUP:
                    // Company group: with attachDB, a company missing from the store triggers a
                    // request by companyId and returns false. Both lookups use the room id cast to
                    // int.
                    if (chat.getCompanyId() > 0) {
                        DBCompany company = null;
                        if (attachDB) {
                            company = companyManager.findCompany((int) chat.getRoomId());
                            if (company == null) {
                                CompanyBroadcasts.sendCompanyInfoRequestById(QHApplication.getInstance(), chat.getCompanyId(), seq);
                                return false;
                            }
                        }
                        // Incoming messages need only the company attached; outgoing ones load the
                        // sender as a company member.
                        if (isIncoming) {
                            if (company == null) {
                                company = companyManager.findCompany((int) chat.getRoomId());
                            }
                            if (company == null) {
                                return false;
                            } else {
                                chat.setDbCompany(company);
                                return true;
                            }
                        } else {
                            return loadUserInfo(chat.getFromId(), 0, chat.getCompanyId(), seq);
                        }
                    } else {
                        DBGroupChatInfo info = null;
                        // Plain group: with attachDB, a group missing from the store clears the
                        // chat's group info, broadcasts a request for the room id and returns
                        // false.
                        if (attachDB) {
                            info = groupChatManager.getGroupByUid(chat.getRoomId());
                            if (info == null) {
                                chat.setGroupChatInfo(null);
                                List<Integer> uids = new ArrayList<>();
                                uids.add((int) chat.getRoomId());
                                Logger.logInfo("AbstractChatFactory", "请求群信息，groupId=" + chat.getRoomId() + ",seq=" + seq);
                                ChatBroadcasts.sendGroupInfoRequest(QHApplication.getInstance(), uids, seq);
                                return false;
                            }
                        }
                        if (isIncoming) {
                            if (info == null) {
                                info = groupChatManager.getGroupByUid(chat.getRoomId());
                            }
                            String name = null;
                            if (info != null) {
                                name = info.getName();
                                // A name made only of spaces falls back to tempName. Example: name
                                // "  " and tempName "" leave the name empty, so prepare returns
                                // false.
                                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                                    name = info.getTempName();
                                }
                            }
                            if (TextUtils.isEmpty(name)) {
                                return false;
                            } else {
                                chat.setGroupChatInfo(info);
                                return true;
                            }
                        } else {
                            // Outgoing group messages look the sender up among the group's
                            // friends, with companyId 0.
                            return loadUserInfo(chat.getFromId(), chat.getRoomId(), 0, seq);
                        }
                    }
            }
        }
    }

    protected int sendMessage(long seq) {
        // Returns -1 when there is no chat or its stored data is empty; otherwise returns the
        // result of NetApi.onSendMessage or -1 for unsupported rooms.
        if (chat == null || TextUtils.isEmpty(chat.getData())) {
            Logger.logInfo("AbstractChatFactory", "消息体异常,发送失败,seq=" + seq);
            return -1;
        } else {
            long roomId = chat.getRoomId();
            int roomType = chat.getRoomType();
            long companyId = chat.getCompanyId();
            String content = getData();
            int type = chat.getType();
            Logger.logInfo("AbstractChatFactory", "消息发送,roomId=" + roomId + ",roomType=" + roomType + ",companyId=" + companyId + ",data=" + content + ",type=" + type + ",seq=" + seq);

            // Channel codes: single 1, group 2, near 3; any other room keeps -1 and is rejected
            // below.
            int channelId = -1;
            if (roomType == DBSession.ROOM_TYPE_SINGLE) {
                channelId = 1;
            } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
                channelId = 2;
            } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
                channelId = 3;
            }

            // Non-company chats use 0; company single rooms use 1 and company groups use 3. A
            // company chat in any other room keeps -1 and is rejected.
            int orgType = -1;
            if (companyId > 0) {
                if (roomType == DBSession.ROOM_TYPE_SINGLE) {
                    orgType = 1;
                } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
                    orgType = 3;
                }
            } else {
                orgType = 0;
            }

            if (channelId > 0 && orgType >= 0) {
                // Company groups send room id 0 and identify the target by the companyId string.
                // Example: companyId 7 in a group room gives tmpRoomId 0, channel 2, orgType 3,
                // "7". Room ids are narrowed to int.
                long tmpRoomId = (channelId == 2 && companyId > 0) ? 0 : roomId;
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] data = TextUtils.isEmpty(content) ? new byte[0] : content.getBytes();
                return NetApi.getInstance().onSendMessage((int) tmpRoomId, data, data.length, type, channelId, orgType, String.valueOf(companyId), seq);
            } else {
                return -1;
            }
        }
    }

    @Override
    public T getChat() {
        return chat;
    }

    @Override
    public long getSeq() {
        // Each call stores the chat through insertChat and returns whatever insertChat returns.
        return seqManager.insertChat(chat);
    }
}
