/*
 * Shows a bottom sheet with four choices (family, friend, other, cancel) and dims the activity
 * while it is visible. The caller supplies one click listener for all four views and tells them
 * apart by view id; a click does not close the popup here, so the listener must call dismiss().
 * show sets the window alpha to 0.7, and the dismiss listener restores it to 1.0.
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
 * Message permission pop ups
 */

public class NoticePermissionPopupWindow{
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView[] actionViews;

    public NoticePermissionPopupWindow(Activity context){
        this.activity = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.pop_notice_permission, null);

        // Indexed family, friend, other, cancel.
        actionViews = new TextView[4];
        actionViews[0] = (TextView) contentView.findViewById(R.id.pop_notice_permission_family_tv);
        actionViews[1] = (TextView) contentView.findViewById(R.id.pop_notice_permission_friend_tv);
        actionViews[2] = (TextView) contentView.findViewById(R.id.pop_notice_permission_other_tv);
        actionViews[3] = (TextView) contentView.findViewById(R.id.pop_notice_permission_cancel_tv);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restoring alpha in the dismiss listener rather than in dismiss() also covers a popup
        // closed by an outside tap.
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
        // The same listener is set on all four views, replacing any listener set earlier.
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
        // A call while the popup is already showing returns before dimming, so the alpha is left
        // as it is.
        if(popupWindow == null || popupWindow.isShowing()){
            return;
        }
        ScreenUtils.setWindowAlpha(activity, 0.7F);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
