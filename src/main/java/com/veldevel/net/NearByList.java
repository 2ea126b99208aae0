/*
 * One nearby entry: a uid, an int type, a distance and a status. distance is a whole int and
 * carries no fraction.
 */
package com.veldevel.net;

/**
 * 附近的人
 */
public class NearByList {

    private int uid;
    private int type;
    private int distance;
    private int status;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
