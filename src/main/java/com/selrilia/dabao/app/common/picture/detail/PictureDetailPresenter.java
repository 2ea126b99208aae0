/*
 * Reads the screenshot list and start page out of the launching intent and pushes them into a
 * PictureDetailView, index first, so the view's pager opens on the right page.
 */
package com.selrilia.dabao.app.common.picture.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.ScreenShot;

import java.util.ArrayList;

public class PictureDetailPresenter extends BasePresenter {
    private PictureDetailView view;

    public PictureDetailPresenter(PictureDetailView view,
                                  Context context) {
        super(context);
        this.view = view;
    }

    private void applyIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Nothing is pushed when the extras or the "shotlist" entry are missing, which leaves the
        // view's pager unset.
        if (bundle != null) {
            ArrayList<?> parcelableArray = bundle.getParcelableArrayList("shotlist");
            if (parcelableArray != null) {
                view.setCurrentIndex(intent.getIntExtra("currentindex", 0));
                view.setShots((ArrayList<ScreenShot>) parcelableArray);
            }
        }
    }

    public void loadFromIntent(Intent intent) {
        applyIntent(intent);
    }
}
