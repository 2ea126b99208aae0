/*
 * Lets MyPhotoPresenter drive the photo screen without knowing the activity: through these methods
 * it reads and refills the shared photo list, reaches the adapter, check-all label and flag, and
 * shows messages and loading dialogs.
 */
package com.selrilia.dabao.app.main.me.myphoto;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface MyPhotoView extends ResultCallback {
    public TextView getTitleView();

    public void showPhotos(ArrayList<Object> photos);

    public RelativeLayout getDeleteBar();

    public void updatePhotos(ArrayList<Object> photos);

    public ArrayList<Object> getPhotoList();

    public void setAllChecked(boolean isAllChecked);

    public PhotoAdapter getPhotoAdapter();

    public boolean isAllChecked();

    public TextView getCheckAllText();

    public void showLoadingDialog();
    
    public void hideLoadingDialog();

    public void updateEmptyState() ;

}
