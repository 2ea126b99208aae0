/*
 * Holds one screenshot's file data, its link to a recorded video segment (path, total time, start
 * and end times), its capture time, and int flags for grouping and selection. It is passed between
 * Android components as a Parcelable. writeToParcel writes the thirteen fields in a fixed order,
 * and CREATOR rebuilds an instance by reading that same sequence back through the setters.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenShot implements Parcelable {

    private String filePath;
    private String describe;
    private long fileId;
    private String fileName;
    private int hasRecord;//该截图是否是视频片段中的截图
    private String groupTime;
    private String recordPath;
    private String recordTotalTime;
    private long videoStartTime;
    private long videoEndTime;
    private long captureTime;
    private int isGrouped;//进行分组的标志
    private int isChecked;//是否选中

    /**
     * A Parcel stores values without field names, so reads must follow writeToParcel exactly.
     * Swapping the captureTime and videoEndTime reads would silently exchange the two longs, and
     * one extra or missing read shifts every later field.
     */
    public static final Parcelable.Creator<ScreenShot> CREATOR = new Parcelable.Creator<ScreenShot>() {

        @Override
        public ScreenShot createFromParcel(Parcel source) {
            ScreenShot screenShot = new ScreenShot();
            // readString returns null for a string written as null, so unset paths and names
            // survive the round trip as null.
            screenShot.setFilePath(source.readString());
            screenShot.setDescribe(source.readString());
            screenShot.setFileId(source.readLong());
            screenShot.setFileName(source.readString());
            screenShot.setHasRecord(source.readInt());
            screenShot.setGroupTime(source.readString());
            screenShot.setRecordPath(source.readString());
            screenShot.setRecordTotalTime(source.readString());
            screenShot.setVideoStartTime(source.readLong());
            screenShot.setVideoEndTime(source.readLong());
            screenShot.setCaptureTime(source.readLong());
            screenShot.setIsGrouped(source.readInt());
            screenShot.setChecked(source.readInt());
            return screenShot;
        }

        @Override
        public ScreenShot[] newArray(int size) {
            // Only allocates the array; every slot stays null until the framework fills it.
            return new ScreenShot[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor that needs special parcel handling.
        return 0;
    }

    /**
     * Used by CREATOR before the setters run. Until then, numeric fields are 0 and strings are
     * null.
     */
    public ScreenShot() {
    }

    public ScreenShot(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDescribe() {
        return describe;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(int hasRecord) {
        this.hasRecord = hasRecord;
    }

    public String getGroupTime() {
        return groupTime;
    }

    public void setGroupTime(String groupTime) {
        this.groupTime = groupTime;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordTotalTime() {
        return recordTotalTime;
    }

    public void setRecordTotalTime(String recordTotalTime) {
        this.recordTotalTime = recordTotalTime;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public long getVideoEndTime() {
        return videoEndTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public int getIsGrouped() {
        return isGrouped;
    }

    public void setIsGrouped(int isGrouped) {
        this.isGrouped = isGrouped;
    }

    /**
     * Returns the raw int flag, not a boolean, so callers compare it with the values they store
     * through setChecked.
     */
    public int isChecked() {
        return isChecked;
    }

    public void setChecked(int checked) {
        isChecked = checked;
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    /**
     * The write order defines the parcel layout. Any field added or moved here must be added or
     * moved at the same position in createFromParcel. The flags argument does not change what is
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(describe);
        dest.writeLong(fileId);
        dest.writeString(fileName);
        dest.writeInt(hasRecord);
        dest.writeString(groupTime);
        dest.writeString(recordPath);
        dest.writeString(recordTotalTime);
        dest.writeLong(videoStartTime);
        dest.writeLong(videoEndTime);
        dest.writeLong(captureTime);
        dest.writeInt(isGrouped);
        dest.writeInt(isChecked);
    }
}
