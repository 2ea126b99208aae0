/*
 * Parcelable holding a name and an integer version. The constructor reads the string and then the
 * int, the same order in which writeToParcel writes them. CREATOR rebuilds instances through that
 * constructor, so the type can travel in Intents or across a binder.
 */
package com.selrilia.dabao.app.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SoftInfo implements Parcelable {
    private String name;
    private int version;

    public SoftInfo(Parcel in) {
        name = in.readString();
        version = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(version);
    }

    public static final Parcelable.Creator<SoftInfo> CREATOR = new Parcelable.Creator() {
        public SoftInfo readFromParcel(Parcel in) {
            return new SoftInfo(in);
        }

        public SoftInfo[] newSoftInfoArray(int size) {
            return new SoftInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newSoftInfoArray(size);
        }
    };
}
