/*
 * Shows a bottom sheet with a save-picture action and a cancel action, dimming the activity while
 * it is visible. Both views share the caller's click listener, which tells them apart by view id
 * and must call dismiss() itself, since a click does not close the popup here. show sets the
 * window alpha to 0.7, and the dismiss listener restores it to 1.0 however the popup closes.
 */
package com.selrilia.dabao.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ScreenUtils;

/**
 * Save popup window
 */

public class SavePicturePopupWindow{
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView[] actionViews;

    public SavePicturePopupWindow(Activity context){
        this.activity = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.pop_save_picture, null);

        // Index 0 is the save action, index 1 the cancel action.
        actionViews = new TextView[2];
        actionViews[0] = (TextView) contentView.findViewById(R.id.pop_save_picture_tv);
        actionViews[1] = (TextView) contentView.findViewById(R.id.pop_save_cancel_tv);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
                ScreenUtils.setWindowAlpha(activity, 1.0F);
            }
        });
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        popupWindow.update();
    }

    /**
     * Hide the pop
     */
    public void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Set the click event
     *
     * @param listener
     * Click listening
     */
    public void setClickListener(View.OnClickListener listener){
        // The same listener goes on both views, replacing any listener set earlier.
        for(TextView view : actionViews){
            view.setOnClickListener(listener);
        }
    }

    /**
     * Display the pop up window
     *
     * @param parent
     * Parental view
     */
    public void show(View parent){
        // A call while the popup is already showing is ignored, leaving the dimming as it is.
        if(popupWindow == null || popupWindow.isShowing()){
            return;
        }
        ScreenUtils.setWindowAlpha(activity, 0.7F);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
