/*
 * Callback run on a confirm action, which passes one text value.
 */
package com.selrilia.dabao.entity;

public interface RemindDialogClickSureListener {

    public void onClickSure(String txt);
}
