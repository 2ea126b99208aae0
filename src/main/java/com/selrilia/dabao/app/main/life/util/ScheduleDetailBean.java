/*
 * Carries one schedule entry (content, id, time zone, description, start and end times, and
 * several int settings) between components as a Parcelable. The Parcel constructor and
 * writeToParcel must list fields in the same order, with end time before start time on both sides.
 * CREATOR uses that constructor to rebuild instances.
 */
package com.selrilia.dabao.app.main.life.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

public class ScheduleDetailBean implements Parcelable {
    int content;
    int scheduleId;
    /**
     * The default zone ID is set before the constructor body runs, and the Parcel constructor then
     * overwrites it, so a rebuilt bean carries the writer's zone, not this device's.
     */
    String timeZone = TimeZone.getDefault().getID();
    String description;
    long endTime;
    long startTime;
    int value, mode, repeat, conflict;

    protected ScheduleDetailBean(Parcel in) {
        content = in.readInt();
        scheduleId = in.readInt();
        timeZone = in.readString();
        description = in.readString();
        endTime = in.readLong();
        startTime = in.readLong();
        value = in.readInt();
        mode = in.readInt();
        repeat = in.readInt();
        conflict = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScheduleDetailBean> CREATOR = new Parcelable.Creator<ScheduleDetailBean>() {
        @Override
        public ScheduleDetailBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public ScheduleDetailBean[] newArray(int size) {
            return createArray(size);
        }

        public ScheduleDetailBean parseParcel(Parcel source) {
            return new ScheduleDetailBean(source);
        }

        public ScheduleDetailBean[] createArray(int size) {
            return new ScheduleDetailBean[size];
        }
    };

    @Override
    public String toString() {
        // toString uses its own labels (id, des, isConflict), which differ from the field names.
        return "ScheduleDetailBean{" +
                "content=" + content +
                ", id=" + scheduleId +
                ", time_zone='" + timeZone + '\'' +
                ", des='" + description + '\'' +
                ", end_time=" + endTime +
                ", start_time=" + startTime +
                ", value=" + value +
                ", mode=" + mode +
                ", repeat=" + repeat +
                ", isConflict=" + conflict +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(content);
        dest.writeInt(scheduleId);
        dest.writeString(timeZone);
        dest.writeString(description);
        dest.writeLong(endTime);
        dest.writeLong(startTime);
        dest.writeInt(value);
        dest.writeInt(mode);
        dest.writeInt(repeat);
        dest.writeInt(conflict);
    }
}
