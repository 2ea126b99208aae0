/*
 * Chat record that adds a file id, text and several numeric ids to a base DBChat, and can travel
 * in a Parcel. Writing puts the base fields first through the superclass, then this class's five
 * fields. The Parcel constructor reads them back in that same sequence, and CREATOR links the two
 * for the Android framework.
 */
package com.selrilia.dabao.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrilia.dabao.entity.db.DBChat;

public class ReceptionChat extends DBChat implements Parcelable {
    private long fileId;
    private String text;
    private int recepitonId;
    private int faceId;
    private int detectLogId;

    public ReceptionChat(DBChat chat) {
        super(chat);
    }

    public int getDetectLogId() {
        return detectLogId;
    }

    public int getFaceId() {
        return faceId;
    }

    public long getFileId() {
        return fileId;
    }

    public int getRecepitonId() {
        return recepitonId;
    }

    public String getText() {
        return text;
    }

    public void setDetectLogId(int detectLogId) {
        this.detectLogId = detectLogId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setRecepitonId(int recepitonId) {
        this.recepitonId = recepitonId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Must read the base fields first, then these five in exactly the order writeToParcel writes
     * them. Any reordering or type mismatch shifts every later value.
     */
    protected ReceptionChat(Parcel in) {
        super(in);
        fileId = in.readLong();
        text = in.readString();
        recepitonId = in.readInt();
        faceId = in.readInt();
        detectLogId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(fileId);
        dest.writeString(text);
        dest.writeInt(recepitonId);
        dest.writeInt(faceId);
        dest.writeInt(detectLogId);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    public static final Creator<ReceptionChat> CREATOR = new Creator<ReceptionChat>() {
        @Override
        public ReceptionChat createFromParcel(Parcel in) {
            return new ReceptionChat(in);
        }

        @Override
        public ReceptionChat[] newArray(int size) {
            return new ReceptionChat[size];
        }
    };
}
