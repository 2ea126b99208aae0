/*
 * Describes a file tied to a device: a row id, device id, file id, type code, remote URL, local
 * path and resource id. The int constants name the type codes listed beside the type field. It is
 * Parcelable, writing and reading all seven fields in one fixed order.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    private long id;
    private long devId;//设备id
    private long fileId;//文件id
    /**
     * Any int can be stored; the constants below name the known codes.
     */
    private int type;//文件类型 0:聊天图片，1：头像，2：文件(聊天),3：音频，10：录音 -1：工程固定资源图片
    private String url;//图片外部链接地址

    private String path;//本地文件地址

    private int resId;//资源id

    /**
     * These constants hold the same codes listed beside the type field: 0, 1, 2, 3, 10 and -1.
     */
    public static final int FILE_TYPE_CHAT = 0;
    public static final int FILE_TYPE_ICON = 1;
    public static final int FILE_TYPE_FILE = 2;
    public static final int FILE_TYPE_AUDIO = 3;
    public static final int FILE_TYPE_RECORD = 10;
    public static final int FILE_TYPE_RESOURCES = -1;

    public @interface TYPE {

    }

    public FileInfo() {
    }

    /**
     * Leaves id, url and resId at 0, null and 0; only device, path, file id and type are set.
     */
    public FileInfo(long devId, String path, long fileId, @TYPE int type) {
        this.devId = devId;
        this.path = path;
        this.fileId = fileId;
        this.type = type;
    }

    /**
     * Read order is long, long, long, int, string, string, int, and must match writeToParcel field
     * for field.
     */
    protected FileInfo(Parcel in) {
        id = in.readLong();
        devId = in.readLong();
        fileId = in.readLong();
        type = in.readInt();
        url = in.readString();
        path = in.readString();
        resId = in.readInt();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDevId() {
        return devId;
    }

    public long getFileId() {
        return fileId;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDevId(long devId) {
        this.devId = devId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(@TYPE int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(devId);
        dest.writeLong(fileId);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(path);
        // resId goes last, so a Parcel constructor change that reads it earlier would shift every
        // later value.
        dest.writeInt(resId);
    }
}
