/*
 * Holds one chat message: ids for owner, room, sender and receiver, a data string, a time, a type
 * and a state, plus position, date text and linked friend, group and company objects. It can be
 * built empty, by copying another DBChat, or from fifteen passed values. It can also be written to
 * and rebuilt from an Android Parcel in one fixed field order. Subclasses reuse the copy
 * constructor to turn a plain record into a richer one, and clone gives a shallow field-by-field
 * copy.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBChat implements Parcelable, Cloneable {
    /**
     * Values for the state field; nothing in this class checks that state holds one of them.
     */
    public static final int STATE_SENDING = 1;
    public static final int STATE_SEND_SUCCESS = 2;
    public static final int STATE_SEND_ERROR = 3;
    public static final int STATE_RECV = 4;
    public static final int STATE_READ = 5;

    /**
     * Values for the type field. The codes are not contiguous, so a new code must not reuse any
     * value listed here, including the ones far from the rest.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_AUDIO_FILE = 4;
    public static final int TYPE_MPS = 5;
    public static final int TYPE_DUMI = 6;
    public static final int TYPE_SHORT_VIDEO = 8;
    public static final int TYPE_LIVE_VIDEO = 10;
    public static final int TYPE_LIVE_AUDIO = 11;
    public static final int TYPE_LIVE_AGREE = 12;
    public static final int TYPE_LIVE_REFUSE = 13;
    public static final int TYPE_LIVE_CANCEL = 14;
    public static final int TYPE_LIVE_TALKING = 15;

    public static final int TYPE_ALARM_MESSAGE = 20;
    public static final int TYPE_NOTICE_MESSAGE = 21;
    public static final int TYPE_ALERT_MESSAGE = 22;
    public static final int TYPE_RECEPTION_MESSAGE = 23;
    public static final int TYPE_FACE_MESSAGE = 24;
    public static final int TYPE_ROBOT_AUTO_RESPONSE = 25;
    public static final int TYPE_RECEPTION_NOW_MESSAGE = 26;
    public static final int TYPE_RECEPTION_CLOSE_MESSAGE = 27;
    public static final int TYPE_ROBOT_AUTO_PLAY = 28;
    public static final int TYPE_NEW_FACE_MESSAGE = 29;

    public static final int TYPE_ZHIYIN_ITEM = 99;
    public static final int TYPE_ZHIYIN_LIST = 98;
    public static final int TYPE_SYSTEM = 100;
    public static final int TYPE_RECALL = 10001;

    /**
     * A boxed Long so it can be null; writeToParcel uses writeValue, which records null as well as
     * a number.
     */
    private Long id;
    private long ownerId;
    private long roomId;
    private int roomType;
    private long fromId;
    private long toId;
    private String data;
    private long date;
    private int type;
    private int state;
    private long companyId;
    private int encrypt;
    private boolean isRead;
    private boolean recall;
    private long seq;

    /**
     * The fifteen-value constructor leaves these five at null or zero. Only the setters, the copy
     * constructor and the Parcel path fill them.
     */
    private int position;
    private String dateText;
    private DBFriend friend;
    private DBGroupChatInfo groupChatInfo;
    private DBCompany dbCompany;


    public DBChat() {
    }

    /**
     * Copies every base field of chat, including the five extra ones, but none of a subclass's own
     * fields. Objects such as friend, groupChatInfo and dbCompany are shared by reference, so a
     * change to one of them through the copy also shows in the source. A null chat throws a
     * NullPointerException at the first getter.
     */
    public DBChat(DBChat chat) {
        this.id = chat.getId();
        this.ownerId = chat.getOwnerId();
        this.roomId = chat.getRoomId();
        this.roomType = chat.getRoomType();
        this.fromId = chat.getFromId();
        this.toId = chat.getToId();
        this.data = chat.getData();
        this.date = chat.getDate();
        this.type = chat.getType();
        this.state = chat.getState();
        this.companyId = chat.getCompanyId();
        this.encrypt = chat.getEncrypt();
        this.isRead = chat.getIsRead();
        this.recall = chat.getRecall();
        this.position = chat.getPosition();
        this.dateText = chat.getDateText();
        this.friend = chat.getFriend();
        this.groupChatInfo = chat.getGroupChatInfo();
        this.dbCompany = chat.getDbCompany();
        this.seq = chat.getSeq();
    }

    /**
     * Parameter order differs from field order: companyId and encrypt come before state. Callers
     * must pass arguments in this signature's order, not in declaration order.
     */
    public DBChat(Long id, long ownerId, long roomId, int roomType, long fromId, long toId,
                  String data, long date, int type, long companyId, int encrypt, int state,
                  boolean isRead, boolean recall, long seq) {
        this.id = id;
        this.ownerId = ownerId;
        this.roomId = roomId;
        this.roomType = roomType;
        this.fromId = fromId;
        this.toId = toId;
        this.data = data;
        this.date = date;
        this.type = type;
        this.companyId = companyId;
        this.encrypt = encrypt;
        this.state = state;
        this.isRead = isRead;
        this.recall = recall;
        this.seq = seq;
    }

    /**
     * Reads in exactly the order writeToParcel writes. ReceptionChat calls this first and then
     * reads its own fields, so a field added here must be added at the same spot in writeToParcel.
     */
    protected DBChat(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        ownerId = in.readLong();
        roomId = in.readLong();
        roomType = in.readInt();
        fromId = in.readLong();
        toId = in.readLong();
        data = in.readString();
        date = in.readLong();
        type = in.readInt();
        companyId = in.readLong();
        encrypt = in.readInt();
        state = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        isRead = in.readByte() != 0;
        recall = in.readByte() != 0;
        seq = in.readLong();
        position = in.readInt();
        dateText = in.readString();
        // Each linked object is read with its own class loader and comes back null if null was
        // written.
        friend = in.readParcelable(DBFriend.class.getClassLoader());
        groupChatInfo = in.readParcelable(DBGroupChatInfo.class.getClassLoader());
        dbCompany = in.readParcelable(DBCompany.class.getClassLoader());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean read) {
        isRead = read;
    }

    public boolean getRecall() {
        return recall;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public DBFriend getFriend() {
        return friend;
    }

    public void setFriend(DBFriend friend) {
        this.friend = friend;
    }

    public DBGroupChatInfo getGroupChatInfo() {
        return groupChatInfo;
    }

    public void setGroupChatInfo(DBGroupChatInfo groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }

    public DBCompany getDbCompany() {
        return dbCompany;
    }

    public void setDbCompany(DBCompany dbCompany) {
        this.dbCompany = dbCompany;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    /**
     * Write order here is the contract for the Parcel constructor. It writes id, then the eleven
     * scalars from ownerId to state, the two flags as bytes, seq, and last position, dateText and
     * the three linked objects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(ownerId);
        dest.writeLong(roomId);
        dest.writeInt(roomType);
        dest.writeLong(fromId);
        dest.writeLong(toId);
        dest.writeString(data);
        dest.writeLong(date);
        dest.writeInt(type);
        dest.writeLong(companyId);
        dest.writeInt(encrypt);
        dest.writeInt(state);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (recall ? 1 : 0));
        dest.writeLong(seq);
        dest.writeInt(position);
        dest.writeString(dateText);
        dest.writeParcelable(friend, flags);
        dest.writeParcelable(groupChatInfo, flags);
        dest.writeParcelable(dbCompany, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always rebuilds a plain DBChat, so a parcelled subclass must be read through its own CREATOR
     * to keep its extra fields.
     */
    public static final Creator<DBChat> CREATOR = new Creator<DBChat>() {
        @Override
        public DBChat createFromParcel(Parcel in) {
            return new DBChat(in);
        }

        @Override
        public DBChat[] newArray(int size) {
            return new DBChat[size];
        }
    };

    /**
     * Object.clone makes a shallow copy of the runtime class, so a subclass keeps its type and
     * extra fields while sharing references such as friend with the original. DBChat implements
     * Cloneable, so the catch branch is not reached; if it were, null would be returned.
     */
    public DBChat clone() {
        DBChat vo = null;
        try {
            vo = (DBChat)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return vo;
    }
}
