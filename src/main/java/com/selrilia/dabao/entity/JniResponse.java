/*
 * Carries one reply record made of a command code, a result code, an arbitrary payload and a
 * sequence number, and lets it cross Android Parcel boundaries. writeToParcel and CREATOR must
 * handle the four fields in the same order, cmd, result, obj, seq, or the values read back land in
 * the wrong fields.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class JniResponse implements Parcelable{

    private int cmd;
    private int result;
    /**
     * Written with Parcel.writeValue, so it must be a type Parcel supports, such as String,
     * Integer, a Parcelable or a Serializable, or writeToParcel throws.
     */
    private Object obj;
    private long seq;

    public JniResponse() {
    }

    public JniResponse(int cmd, int result, Object obj,long seq) {
        this.cmd = cmd;
        this.result = result;
        this.obj = obj;
        this.seq = seq;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeInt(result);
        dest.writeValue(obj);
        dest.writeLong(seq);
    }

    public static final Creator<JniResponse> CREATOR = new Creator<JniResponse>() {
        @Override
        public JniResponse createFromParcel(Parcel in) {
            JniResponse mCallResult = new JniResponse();
            mCallResult.setCmd(in.readInt());
            mCallResult.setResult(in.readInt());
            // Reads the payload with this class's loader so that a Parcelable payload built from
            // the app's own classes can be rebuilt.
            mCallResult.setObj(in.readValue(JniResponse.class.getClassLoader()));
            mCallResult.setSeq(in.readLong());
            return mCallResult;
        }

        @Override
        public JniResponse[] newArray(int size) {
            return new JniResponse[size];
        }
    };

    @Override
    public String toString() {
        return "JniResponse{" +
                "cmd=" + cmd +
                ", result=" + result +
                ", obj=" + obj +
                ", seq=" + seq +
                '}';
    }
}
