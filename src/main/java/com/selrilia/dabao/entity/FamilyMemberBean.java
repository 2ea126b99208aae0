/*
 * Holds one family member: a uid string, a username and an int priority. It is Parcelable, and
 * DefenceBasicBean keeps a list of these. The fields are parceled as two strings followed by an
 * int.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyMemberBean implements Parcelable{
    private String uid;
    private String username;
    /**
     * Any int is accepted; no range or ordering rule is applied here.
     */
    private int priority;

    public FamilyMemberBean(String uid, String username, int priority) {
        this.uid = uid;
        this.username = username;
        this.priority = priority;
    }

    /**
     * Reads uid, username, then priority, the same order writeToParcel uses; this constructor is
     * public, unlike the protected one in the other beans.
     */
    public FamilyMemberBean(Parcel in) {
        uid = in.readString();
        username = in.readString();
        priority = in.readInt();
    }

    public static final Creator<FamilyMemberBean> CREATOR = new Creator<FamilyMemberBean>() {
        @Override
        public FamilyMemberBean createFromParcel(Parcel in) {
            return new FamilyMemberBean(in);
        }

        @Override
        public FamilyMemberBean[] newArray(int size) {
            return new FamilyMemberBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPriority() {
        return priority;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "FamilyMemberBean{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", priority=" + priority +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeInt(priority);
    }
}
