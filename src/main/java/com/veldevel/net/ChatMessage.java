/*
 * Holds one chat message. The constructor takes all fourteen values in a fixed order, and type is
 * the only value with a setter. Callers must keep to that order: most parameters are ints, so
 * swapping two of them still compiles and silently stores wrong values.
 */
package com.veldevel.net;

/**
 * 聊天消息（私聊 23/24，群聊 86/87，附近 119）
 */
public class ChatMessage {

    private int fromId;
    /**
     * Stored beside date as a separate int; nothing here combines the two into one time.
     */
    private int usec;
    private int date;// 秒
    private int toId;
    private int type;
    private int encrypt;
    private int srcGroupId;
    private int dstGroupId;
    private int evType;// >0 时 intParam 为单位id
    private int intParam;
    private String strParam;
    /**
     * The array is stored and returned as the same reference, with no copy in either direction. A
     * caller changing it therefore changes this message.
     */
    private byte[] data;
    /**
     * seq is the only long among the numeric fields; the rest are ints.
     */
    private long seq;
    private int version;

    public ChatMessage(int fromId, int usec, int date, int toId, int type, int encrypt, int srcGroupId, int dstGroupId,
                       int evType, int intParam, String strParam, byte[] data, long seq, int version) {
        this.fromId = fromId;
        this.usec = usec;
        this.date = date;
        this.toId = toId;
        this.type = type;
        this.encrypt = encrypt;
        this.srcGroupId = srcGroupId;
        this.dstGroupId = dstGroupId;
        this.evType = evType;
        this.intParam = intParam;
        this.strParam = strParam;
        this.data = data;
        this.seq = seq;
        this.version = version;
    }

    public byte[] getData() {
        return data;
    }

    public int getDate() {
        return date;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public int getEvType() {
        return evType;
    }

    public int getFromId() {
        return fromId;
    }

    public int getIntParam() {
        return intParam;
    }

    public long getSeq() {
        return seq;
    }

    public int getSrcGroupId() {
        return srcGroupId;
    }

    public String getStrParam() {
        return strParam;
    }

    public int getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public int getUsec() {
        return usec;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Lets a caller relabel a message after it is built; every other field keeps its constructor
     * value.
     */
    public void setType(int type) {
        this.type = type;
    }
}
