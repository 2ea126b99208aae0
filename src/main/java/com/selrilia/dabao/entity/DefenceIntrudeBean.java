/*
 * Holds an on/off int for an intrusion rule plus the four corners of an area, each stored as a
 * separate x and y double. Only a closed factory is provided; an enabled bean comes from the int
 * constructor or the setter. The corners are independent fields, so nothing keeps them forming a
 * rectangle or in any order.
 */
package com.selrilia.dabao.entity;

public class DefenceIntrudeBean {
    private int invasion_enabled;
    /**
     * Corner values are stored exactly as given; no range or unit is applied by this class.
     */
    private double left_top_x;
    private double left_top_y;
    private double right_top_x;
    private double right_top_y;
    private double left_bottom_x;
    private double left_bottom_y;
    private double right_bottom_x;
    private double right_bottom_y;

    public DefenceIntrudeBean(){
    }

    /**
     * Sets only the flag; all eight coordinates stay 0.0.
     */
    public DefenceIntrudeBean(int invasion_enabled){
        this.invasion_enabled = invasion_enabled;
    }

    /**
     * Returns a new bean with flag 0 and every corner at (0.0, 0.0).
     */
    public static DefenceIntrudeBean getClosedBean(){
        return new DefenceIntrudeBean(0);
    }

    public int getInvasion_enabled() {
        return invasion_enabled;
    }

    public double getLeft_bottom_x() {
        return left_bottom_x;
    }

    public double getLeft_bottom_y() {
        return left_bottom_y;
    }

    public double getLeft_top_x() {
        return left_top_x;
    }

    public double getLeft_top_y() {
        return left_top_y;
    }

    public double getRight_bottom_x() {
        return right_bottom_x;
    }

    public double getRight_bottom_y() {
        return right_bottom_y;
    }

    public double getRight_top_x() {
        return right_top_x;
    }

    public double getRight_top_y() {
        return right_top_y;
    }

    public void setInvasion_enabled(int invasion_enabled) {
        this.invasion_enabled = invasion_enabled;
    }

    public void setLeft_bottom_x(double left_bottom_x) {
        this.left_bottom_x = left_bottom_x;
    }

    public void setLeft_bottom_y(double left_bottom_y) {
        this.left_bottom_y = left_bottom_y;
    }

    public void setLeft_top_x(double left_top_x) {
        this.left_top_x = left_top_x;
    }

    public void setLeft_top_y(double left_top_y) {
        this.left_top_y = left_top_y;
    }

    public void setRight_bottom_x(double right_bottom_x) {
        this.right_bottom_x = right_bottom_x;
    }

    public void setRight_bottom_y(double right_bottom_y) {
        this.right_bottom_y = right_bottom_y;
    }

    public void setRight_top_x(double right_top_x) {
        this.right_top_x = right_top_x;
    }

    public void setRight_top_y(double right_top_y) {
        this.right_top_y = right_top_y;
    }

    @Override
    public String toString() {
        // Prints corners in the order top-left, top-right, bottom-left, bottom-right, which
        // differs from the getter order.
        return "DefenceIntrudeBean{" +
                "invasion_enabled=" + invasion_enabled +
                ", left_top_x=" + left_top_x +
                ", left_top_y=" + left_top_y +
                ", right_top_x=" + right_top_x +
                ", right_top_y=" + right_top_y +
                ", left_bottom_x=" + left_bottom_x +
                ", left_bottom_y=" + left_bottom_y +
                ", right_bottom_x=" + right_bottom_x +
                ", right_bottom_y=" + right_bottom_y +
                '}';
    }
}
