/*
 * Receives the screenshot list and the start page read by the presenter.
 */
package com.selrilia.dabao.app.common.picture.detail;

import com.selrilia.dabao.entity.ScreenShot;

import java.util.ArrayList;

public interface PictureDetailView {
    void setShots(ArrayList<ScreenShot> shotArray);

    void setCurrentIndex(int current);
}
