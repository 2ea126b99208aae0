/*
 * Represents one conversation in the chat list, one entry per private chat partner or group, plus
 * special entries such as notices, assistants and nearby people. DBSessionDao stores only the nine
 * values taken by the long constructor: id, ownerId, roomId, roomType, companyId, updateDate,
 * isMuteNotification, drafts and remind. The other fields, such as title, unread count,
 * description, related friend, group or company and the alarm flag, exist only in memory and have
 * to be set through setters after loading. roomId holds the partner or group id, or one of the
 * negative special ids.
 */
package com.selrilia.dabao.entity.db;

/**
 * <pre>
 *      desc   : 会话表，一个私聊对象，一个群组为一项
 * </pre>
 */
public class DBSession {

//    DBSession会话表中，特殊会话类型
    public static final int ROOM_TYPE_SINGLE    = 1;   // 好友
    /**
     * roomType codes run from 1 to 7; the DAO stores the int as is, so renumbering one makes rows
     * already written read as a different type.
     */
    public static final int ROOM_TYPE_GROUP     = 2;   // 群组
    public static final int ROOM_TYPE_SYSTEM    = 3;   // 系统通知
    public static final int ROOM_TYPE_NOTICE    = 4;   // 通知信息
    public static final int ROOM_TYPE_XIAODU    = 5;   // 渡呦助手
    public static final int ROOM_TYPE_ZHIYIN    = 6;   // 智音助手
    public static final int ROOM_TYPE_NEAR      = 7;   // 附近的人

//  DBSession会话表中，特殊会话ID，小于0
    public static final int NOTICE_ID   = -1;   //通知信息
    /**
     * Fixed negative ids -1 to -4 for the special sessions; they are ints while roomId is a long,
     * so they widen without loss when stored or compared.
     */
    public static final int XIAODU_ID   = -2;   //渡呦
    public static final int ZHIYIN_ID   = -3;   //智音
    public static final int NEAR_ID     = -4;   //附近

    /**
     * 主键ID
     */
    private Long id;

    private long ownerId;//拥有者ID

    /**
     * 对方用户id、或群组Id
     */
    private long roomId;

    /**
     * 会话类型 1-单聊   2-群组  3-官方通知
     */
    private int roomType;

    /**
     * Has no DBSESSION column, so it is 0 for every loaded session.
     */
    private int position;

//  会话的title
    private String title;

//  titlePinyin便于搜索
    private String titlePinyin;

//  未读消息数
    private int unReadCount;

//  描述
    private String desc;

    /**
     * friend, groupChatInfo and company are related objects that the DAO neither stores nor loads;
     * they stay null until a caller sets them.
     */
    private DBFriend friend;

    private DBGroupChatInfo groupChatInfo;

    /**
     * Not persisted, so it is false for every session read from the table.
     */
    private boolean hasAlarmMsg; // 头像 右上脚 显示 检测异常小红点

    /**
     * 归属公司ID
     */
    private long companyId;

//  接收到信息更新日期
    private long updateDate;

//  用来存储，上次消息的相对今天日期的文字描述
    private String updateDateText;

    // 最后一条消息的状态
    private int lastMsgState;

    /**
     * isMuteNotification and remind are stored as 1 or 0 in INTEGER columns; drafts is nullable
     * TEXT, so a session without a draft stores NULL.
     */
    private boolean isMuteNotification; //消息免打扰

    private String drafts; //草稿箱

    private DBCompany company;

    private boolean remind;     //是否有人@我

    /**
     * Parameter order matches DBSessionDao's columns 0 to 8, and readEntity passes values
     * positionally; swapping the adjacent long parameters companyId and updateDate would compile
     * and silently mix them up.
     */
    public DBSession(Long id, long ownerId, long roomId, int roomType, long companyId,
                     long updateDate, boolean isMuteNotification, String drafts,
                     boolean remind) {
        this.id = id;
        this.ownerId = ownerId;
        this.roomId = roomId;
        this.roomType = roomType;
        this.companyId = companyId;
        this.updateDate = updateDate;
        this.isMuteNotification = isMuteNotification;
        this.drafts = drafts;
        this.remind = remind;
    }
    /**
     * Leaves id null and the numbers 0, so a session inserted without setting roomType stores 0,
     * which matches none of the ROOM_TYPE constants.
     */
    public DBSession() {
    }
    public String getDesc() {
        return this.desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public long getUpdateDate() {
        return this.updateDate;
    }
    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public long getRoomId() {
        return this.roomId;
    }
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
    public int getRoomType() {
        return this.roomType;
    }
    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }
    public String getTitlePinyin() {
        return this.titlePinyin;
    }
    public void setTitlePinyin(String titlePinyin) {
        this.titlePinyin = titlePinyin;
    }
    public int getUnReadCount() {
        return this.unReadCount;
    }
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
    public long getCompanyId() {
        return this.companyId;
    }
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
    public int getPosition() {
        return this.position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public String getUpdateDateText() {
        return this.updateDateText;
    }
    public void setUpdateDateText(String updateDateText) {
        this.updateDateText = updateDateText;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public boolean getIsMuteNotification() {
        return this.isMuteNotification;
    }
    public void setIsMuteNotification(boolean isMuteNotification) {
        this.isMuteNotification = isMuteNotification;
    }
    public DBCompany getCompany() {
        return this.company;
    }
    public void setCompany(DBCompany company) {
        this.company = company;
    }
    public DBFriend getFriend() {
        return this.friend;
    }
    public int getLastMsgState() {
        return this.lastMsgState;
    }
    public void setLastMsgState(int lastMsgState) {
        this.lastMsgState = lastMsgState;
    }
    public DBGroupChatInfo getGroupChatInfo() {
        return groupChatInfo;
    }
    public void setGroupChatInfo(DBGroupChatInfo groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }
    public String getDrafts() {
        return this.drafts;
    }
    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }
    public void setFriend(DBFriend friend) {
        this.friend = friend;
    }
    public boolean getRemind() {
        return this.remind;
    }
    public void setRemind(boolean remind) {
        this.remind = remind;
    }
    public long getOwnerId() {
        return this.ownerId;
    }
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
    public boolean isHasAlarmMsg() {
        return hasAlarmMsg;
    }
    public void setHasAlarmMsg(boolean hasAlarmMsg) {
        this.hasAlarmMsg = hasAlarmMsg;
    }
}
