/*
 * Holds one endpoint of a device: a long id, an endpoint number and an on/off int. It is
 * Parcelable so DeviceBean can parcel a list of these. The fields are written and read as long,
 * int, int in that order.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceNodeBean implements Parcelable {
    long _id;
    int end_point;
    int onoff;

    public static final Creator<DeviceNodeBean> CREATOR = new Creator<DeviceNodeBean>() {
        @Override
        public DeviceNodeBean createFromParcel(Parcel in) {
            return new DeviceNodeBean(in);
        }

        @Override
        public DeviceNodeBean[] newArray(int size) {
            return new DeviceNodeBean[size];
        }
    };

    /**
     * There is no no-argument constructor, so instances come only from this constructor or from a
     * Parcel.
     */
    public DeviceNodeBean(long _id, int end_point, int onoff) {
        this._id = _id;
        this.end_point = end_point;
        this.onoff = onoff;
    }

    /**
     * Must read in the same order writeToParcel writes: long id, then end_point, then onoff.
     */
    protected DeviceNodeBean(Parcel in) {
        _id = in.readLong();
        end_point = in.readInt();
        onoff = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEnd_point() {
        return end_point;
    }

    public int getOnoff() {
        return onoff;
    }

    public long get_id() {
        return _id;
    }

    public void setEnd_point(int end_point) {
        this.end_point = end_point;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // The log text is labelled DeviceDetialBean, the name DeviceBean uses for its list of
        // these nodes.
        return "DeviceDetialBean{" +
                "_id=" + _id +
                ", end_point=" + end_point +
                ", onoff=" + onoff +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(end_point);
        dest.writeInt(onoff);
    }
}
