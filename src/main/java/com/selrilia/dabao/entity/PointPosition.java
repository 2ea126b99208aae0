/*
 * Stores a touched area's raw position and size, and works out its centre once.
 */
package com.selrilia.dabao.entity;

/**
 * 手指点击区域位置
 */
public class PointPosition {
    public float mRawX;
    public float mRawY;
    public float mWidth;
    public float mHeight;
    public float mCenterX;
    public float mCenterY;

    public PointPosition(float rawX, float rawY, float width, float height) {
        mRawX = rawX;
        mRawY = rawY;
        mWidth = width;
        mHeight = height;
        // Set only in the constructor; for example rawX 100 and width 40 give a centre of 120, and
        // later edits to the fields leave it unchanged.
        mCenterX = rawX + width / 2;
        mCenterY = rawY + height / 2;
    }
}
