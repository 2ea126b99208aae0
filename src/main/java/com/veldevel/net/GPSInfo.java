/*
 * Holds latitude and longitude as doubles with no range check, so values outside ±90 or ±180 are
 * stored as given. Both default to 0.0.
 */
package com.veldevel.net;

/**
 * 位置
 */
public class GPSInfo {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
