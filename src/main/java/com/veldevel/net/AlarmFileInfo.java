/*
 * Describes one alarm file: its id, size, md5 string, name, description, alarm type and start and
 * end times. It implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the eight fields in the same order and with
 * the same types, or the values will be read into the wrong fields.
 */
package com.veldevel.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取警告文件信息
 */
public class AlarmFileInfo implements Parcelable {
    private long        fileId;
    private long        fileSize;
    private String      md5;
    private String      fileName;
    private String      description;
    private int         alarmType;//警报类型
    private int         startTime;//开始时间
    private int         endTime;//结束时间

    /**
     * Leaves every field at its default, so numbers are 0 and strings null, until the setters run.
     */
    public AlarmFileInfo() {

    }

    /**
     * Reads in the exact order writeToParcel writes: two longs, three strings, then three ints.
     */
    protected AlarmFileInfo(Parcel in) {
        fileId = in.readLong();
        fileSize = in.readLong();
        md5 = in.readString();
        fileName = in.readString();
        description = in.readString();
        alarmType = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    /**
     * Parcelable requires this static field, which Android uses to rebuild single objects and
     * arrays from a Parcel.
     */
    public static final Creator<AlarmFileInfo> CREATOR = new Creator<AlarmFileInfo>() {
        @Override
        public AlarmFileInfo createFromParcel(Parcel in) {
            return new AlarmFileInfo(in);
        }

        @Override
        public AlarmFileInfo[] newArray(int size) {
            return new AlarmFileInfo[size];
        }
    };

    public int getAlarmType() {
        return alarmType;
    }

    public String getDescription() {
        return description;
    }

    public int getEndTime() {
        return endTime;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here needs the same change in the Parcel constructor.
        dest.writeLong(fileId);
        dest.writeLong(fileSize);
        dest.writeString(md5);
        dest.writeString(fileName);
        dest.writeString(description);
        dest.writeInt(alarmType);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }
}
