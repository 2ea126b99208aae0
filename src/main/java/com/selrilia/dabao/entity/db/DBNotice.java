/*
 * Holds one notification row, such as a friend request or a device alarm, as a plain mutable bean.
 * DBNoticeDao builds it with the sixteen-argument constructor when reading a row, passing values
 * in the table's column order. When binding an insert or update, the DAO pulls each value back out
 * through the getters. The int codes below give meaning to the type, permission and state fields.
 */
package com.selrilia.dabao.entity.db;

/**
 * <pre>
 *      desc   : 通知信息表
 * </pre>
 */

public class DBNotice {

    //消息类型
    public static final int TYPE_FRIEND = 1;
    /**
     * Values stored in type; the DAO writes them as plain integers, so renumbering one makes rows
     * already stored read as a different type.
     */
    public static final int TYPE_ALARM = 2;

    //查看权限
    public static final int PERMISSION_NORMAL = 0;
    /**
     * The permission codes skip 1, so a stored 1 matches none of these constants.
     */
    public static final int PERMISSION_FAMILY = 2;
    public static final int PERMISSION_FRIEND = 3;
    public static final int PERMISSION_OTHER = 4;

    //消息状态
    public static final int STATE_NORMAL = -1;
    /**
     * State codes are -1 for normal, 0 for refused and 1 for agreed; because state defaults to 0,
     * a notice that is never given a state is stored and read back as STATE_REFUSE.
     */
    public static final int STATE_REFUSE = 0;
    public static final int STATE_AGREE = 1;

    /**
     * Boxed so that null can mean not yet inserted; the DAO leaves the key parameter NULL in that
     * case and then writes the database row id back through setId.
     */
    private Long id;

    private long ownerId;
    private long fromId;
    private long toId;
    /**
     * devId and msgId, like the other long ids, go to NOT NULL columns, so unset values persist as
     * 0.
     */
    private long devId;  //告警的设备id
    private long msgId;  //告警的设备信息id
    private long avatarId;

    private String title;

    private String desc;

    private long createDate;   //创建时间

    private long updateDate;   //消息刷新时间

    private String userType;  //好友或群组

    private int type; //1请求添加好友 2告警

    private int state;  //消息状态

//    标识是否有权限查看
    private int permission;
    
    /**
     * Not a constructor argument and neither written nor read by DBNoticeDao, so it lives only in
     * memory and is 0 for every loaded notice.
     */
    private int position;   //位置

    private boolean isRead; //已读未读

    /**
     * Parameter order mirrors the DAO's columns 0 to 15, and readEntity passes cursor values
     * positionally, so swapping two parameters of the same type would silently swap fields without
     * a compile error.
     */
    public DBNotice(Long id, long ownerId, long fromId, long toId, long devId,
            long msgId, long avatarId, String title, String desc, long createDate,
            long updateDate, String userType, int type, int state, int permission,
            boolean isRead) {
        this.id = id;
        this.ownerId = ownerId;
        this.fromId = fromId;
        this.toId = toId;
        this.devId = devId;
        this.msgId = msgId;
        this.avatarId = avatarId;
        this.title = title;
        this.desc = desc;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.userType = userType;
        this.type = type;
        this.state = state;
        this.permission = permission;
        this.isRead = isRead;
    }

    /**
     * Leaves id and the strings null, the numbers 0 and isRead false, for callers that fill the
     * notice through setters.
     */
    public DBNotice() {
    }

    public long getAvatarId() {
        return this.avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getFromId() {
        return this.fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getToId() {
        return this.toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateDate() {
        return this.updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDevId() {
        return this.devId;
    }

    public void setDevId(long devId) {
        this.devId = devId;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPermission() {
        return this.permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
