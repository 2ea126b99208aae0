/*
 * Callback that receives the int position of the chosen menu entry.
 */
package com.selrilia.dabao.entity;

public interface OnMenuSelectedListener {

    void onMenuSelected(int position);
}
