/*
 * Describes a device: item id, MAC address string, online int, type and subtype, name, endpoint
 * count and a list of DeviceNodeBean. It implements Parcelable so it can pass between Android
 * components. writeToParcel and the Parcel constructor read and write the same eight values in the
 * same order, and the list is written through DeviceNodeBean's own parceling.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceBean implements Parcelable {
    int item_id;
    String macaddr;
    int online;
    int device_type;
    int device_sub_type;
    String device_name;
    int end_point_count;

    /**
     * Parceled as a typed list via DeviceNodeBean.CREATOR; nothing here ties its size to
     * end_point_count.
     */
    List<DeviceNodeBean> mDeviceDetialBeen;

    /**
     * Android looks up this static CREATOR field by name to rebuild DeviceBean objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<DeviceBean> CREATOR = new Parcelable.Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance.
     */
    public static Creator<DeviceBean> getCREATOR() {
        return CREATOR;
    }

    public DeviceBean() {
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show in this
     * bean.
     */
    public DeviceBean(int item_id, String macaddr, int online, int device_type, int device_sub_type, String device_name, int end_point_count, List<DeviceNodeBean> deviceDetialBeen) {
        this.item_id = item_id;
        this.macaddr = macaddr;
        this.online = online;
        this.device_type = device_type;
        this.device_sub_type = device_sub_type;
        this.device_name = device_name;
        this.end_point_count = end_point_count;
        this.mDeviceDetialBeen = deviceDetialBeen;
    }

    /**
     * Read order must mirror writeToParcel exactly: int, string, three ints, string, int, list;
     * changing one side alone misreads every later field.
     */
    protected DeviceBean(Parcel in) {
        item_id = in.readInt();
        macaddr = in.readString();
        online = in.readInt();
        device_type = in.readInt();
        device_sub_type = in.readInt();
        device_name = in.readString();
        end_point_count = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        mDeviceDetialBeen = in.createTypedArrayList(DeviceNodeBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<DeviceNodeBean> getDeviceDetialBeen() {
        return mDeviceDetialBeen;
    }

    public String getDevice_name() {
        return device_name;
    }

    public int getDevice_sub_type() {
        return device_sub_type;
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getEnd_point_count() {
        return end_point_count;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public int getOnline() {
        return online;
    }

    public void setDeviceDetialBeen(List<DeviceNodeBean> deviceDetialBeen) {
        this.mDeviceDetialBeen = deviceDetialBeen;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_sub_type(int device_sub_type) {
        this.device_sub_type = device_sub_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setEnd_point_count(int end_point_count) {
        this.end_point_count = end_point_count;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "DeviceBean{" +
                "item_id=" + item_id +
                ", macaddr='" + macaddr + '\'' +
                ", online=" + online +
                ", device_type=" + device_type +
                ", device_sub_type=" + device_sub_type +
                ", device_name='" + device_name + '\'' +
                ", end_point_count=" + end_point_count +
                ", mDeviceDetialBeen=" + mDeviceDetialBeen +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(item_id);
        dest.writeString(macaddr);
        dest.writeInt(online);
        dest.writeInt(device_type);
        dest.writeInt(device_sub_type);
        dest.writeString(device_name);
        dest.writeInt(end_point_count);
        // The list is written last, matching the constructor, which reads it last.
        dest.writeTypedList(mDeviceDetialBeen);
    }
}
