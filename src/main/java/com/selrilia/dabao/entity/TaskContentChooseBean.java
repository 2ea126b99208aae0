/*
 * Plain holder for one selectable task item. The constructor takes content, then position, then
 * id, which is not the field order, so swapped int arguments compile unnoticed.
 */
package com.selrilia.dabao.entity;

public class TaskContentChooseBean {

    public int mId;//id
    public int mPosition;//position
    public boolean mIsChecked;
    public int mMode;//条件
    public int mType;
    public String mContent;

    public TaskContentChooseBean(String content, int position, int id, int type, int mode,boolean isChecked) {
        mContent = content;
        mPosition = position;
        mId = id;
        mType = type;
        mMode = mode;
        mIsChecked = isChecked;
    }
}
