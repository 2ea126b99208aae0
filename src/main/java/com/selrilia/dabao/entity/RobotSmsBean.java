/*
 * Holds one message entry, with a long id, an int data id, a title and content, and lets it cross
 * Android Parcel boundaries. writeToParcel and createFromParcel must keep the same order (long id,
 * int dataId, then title and content), or the values read back shift into the wrong fields.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotSmsBean implements Parcelable{
    /**
     * Neither constructor sets it, so it stays 0 until setId is called, and it is parceled even
     * then.
     */
    private long id;
    private int dataId;
    private String title;
    private String content;

    public RobotSmsBean() {
    }

    public RobotSmsBean(int dataId, String title, String content) {
        this.dataId = dataId;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RobotSmsBean{" +
                "id=" + id +
                ", dataId=" + dataId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(dataId);
        dest.writeString(title);
        dest.writeString(content);
    }

    public  static final Parcelable.Creator<RobotSmsBean> CREATOR = new Parcelable.Creator<RobotSmsBean>(){

        @Override
        public RobotSmsBean createFromParcel(Parcel source) {
            RobotSmsBean robotSmsBean = new RobotSmsBean();
            robotSmsBean.setId(source.readLong());
            robotSmsBean.setDataId(source.readInt());
            // readString gives back null when null was written, so a null title or content
            // survives the round trip.
            robotSmsBean.setTitle(source.readString());
            robotSmsBean.setContent(source.readString());
            return robotSmsBean;
        }

        @Override
        public RobotSmsBean[] newArray(int size) {
            return new RobotSmsBean[size];
        }
    };
}
