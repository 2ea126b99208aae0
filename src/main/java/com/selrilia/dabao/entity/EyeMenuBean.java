/*
 * Holds a menu item's image int, checked state and name as public fields with no accessors.
 */
package com.selrilia.dabao.entity;

public class EyeMenuBean {
    public int menuImage;
    public boolean isChecked;
    public String menuName;
}
