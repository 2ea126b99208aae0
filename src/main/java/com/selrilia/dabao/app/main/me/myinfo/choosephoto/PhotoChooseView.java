/*
 * Lets the presenter read and change the activity's selection and list, show a new list, reach the
 * adapter to notify it, and show messages.
 */
package com.selrilia.dabao.app.main.me.myinfo.choosephoto;

import android.support.v7.widget.RecyclerView;

import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface PhotoChooseView extends ResultCallback {

    int getSelectedPosition();

    void setSelectedPosition(int position);

    void showPhotoList(ArrayList<ScreenShot> photoList);

    ArrayList<ScreenShot> getPhotoList();

    RecyclerView.Adapter getAdapter();
}
