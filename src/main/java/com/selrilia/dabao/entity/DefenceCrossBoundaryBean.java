/*
 * Holds an on/off int for a boundary rule together with a line from a start point to an end point
 * and a type int. The two static factories build beans with only the flag set, to 0 or 1.
 * Coordinates and type keep their defaults of 0.0 and 0 until set.
 */
package com.selrilia.dabao.entity;

public class DefenceCrossBoundaryBean {
    private int broder_enabled;
    private double start_x;
    private double start_y;
    private double end_x;
    private double end_y;
    /**
     * No set of allowed values is checked here; any int is stored.
     */
    private int type;

    public DefenceCrossBoundaryBean(){
    }

    public DefenceCrossBoundaryBean(int broder_enabled){
        this.broder_enabled = broder_enabled;
    }

    /**
     * Returns a fresh bean with flag 0, start and end at (0.0, 0.0) and type 0.
     */
    public static DefenceCrossBoundaryBean getClosedBean(){
        return new DefenceCrossBoundaryBean(0);
    }

    /**
     * Same as the closed bean but with flag 1, so the line is still degenerate until coordinates
     * are set.
     */
    public static DefenceCrossBoundaryBean getOpenedBean(){
        return new DefenceCrossBoundaryBean(1);
    }

    public int getBroder_enabled() {
        return broder_enabled;
    }

    public double getEnd_x() {
        return end_x;
    }

    public double getEnd_y() {
        return end_y;
    }

    public double getStart_x() {
        return start_x;
    }

    public double getStart_y() {
        return start_y;
    }

    public int getType() {
        return type;
    }

    public void setBroder_enabled(int broder_enabled) {
        this.broder_enabled = broder_enabled;
    }

    public void setEnd_x(double end_x) {
        this.end_x = end_x;
    }

    public void setEnd_y(double end_y) {
        this.end_y = end_y;
    }

    public void setStart_x(double start_x) {
        this.start_x = start_x;
    }

    public void setStart_y(double start_y) {
        this.start_y = start_y;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DefenceCrossBoundaryBean{" +
                "broder_enabled=" + broder_enabled +
                ", start_x=" + start_x +
                ", start_y=" + start_y +
                ", end_x=" + end_x +
                ", end_y=" + end_y +
                ", type=" + type +
                '}';
    }
}
