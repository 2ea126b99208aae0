/*
 * Carries one app entry (title, drawable id, launch intent, intent URL, and enabled and shown
 * flags) between components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, which CREATOR relies on when rebuilding instances.
 */
package com.selrilia.dabao.app.main.life.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class BasicAppParcel implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * shifts every later value.
     */
    protected BasicAppParcel(Parcel in) {
        title = in.readString();
        drawableId = in.readInt();
        // The nested Intent is read with Intent's class loader so it can be unparcelled.
        intent = in.readParcelable(Intent.class.getClassLoader());
        intentUrl = in.readString();
        enabled = in.readByte() != 0;
        shown = in.readByte() != 0;
    }

    private String title;
    private int drawableId;
    private Intent intent;
    private boolean enabled;
    private boolean shown;
    private String intentUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BasicAppParcel> CREATOR = new Parcelable.Creator<BasicAppParcel>() {
        @Override
        public BasicAppParcel createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public BasicAppParcel[] newArray(int size) {
            return createArray(size);
        }

        public BasicAppParcel parseParcel(Parcel source) {
            return new BasicAppParcel(source);
        }

        public BasicAppParcel[] createArray(int size) {
            return new BasicAppParcel[size];
        }
    };

    @Override
    public String toString() {
        return "LifeAppParcel{" +
                "title='" + title + '\'' +
                ", drawableName='" + drawableId + ((", intent=" + intent) + ", enable=" + enabled) + ", isShow=" + shown + ", inetentUrl=" + intentUrl + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(drawableId);
        dest.writeParcelable(intent, flags);
        dest.writeString(intentUrl);
        // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (shown ? 1 : 0));
    }
}
