/*
 * Shows the message-screen menu, a full-width popup with three entries: start a group chat, add a
 * friend, or scan a code. The caller places it with showAtAnchor. A tap on an entry dismisses the
 * popup, records a statistics event for that function and starts the matching activity; nothing is
 * returned to the caller.
 */
package com.selrilia.dabao.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.qrcode.DecoderActivity;
import com.selrilia.dabao.app.main.message.friend.add.AddFriendActivity;
import com.selrilia.dabao.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.util.DataStatisticsUtil;

/**
 * Message menu popup window
 */

public class MessageMorePopupWindow implements View.OnClickListener{
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Indexed group, add, scan, matching the cases in onClick.
     */
    private LinearLayout[] actionLayouts;

    public MessageMorePopupWindow(Activity context){
        this.activity = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.pop_message_more, null);

        actionLayouts = new LinearLayout[3];
        actionLayouts[0] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_group_layout);
        actionLayouts[1] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_add_layout);
        actionLayouts[2] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_scan_layout);

        // Full width, so showAtAnchor needs only a vertical offset.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
            }
        });
        // With focusable and outside-touchable set, the background lets a tap outside dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopTop);
        popupWindow.update();

        bindClicks();
    }

    private void bindClicks(){
        for(LinearLayout layout : actionLayouts){
            layout.setOnClickListener(this);
        }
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
     * Display the pop up window
     *
     * @param parent
     * Parental view
     * @param y
     * y
     */
    public void showAtAnchor(View parent, int y){
        // y is measured down from the top of the parent's window, since the popup is aligned
        // top-centre with no horizontal shift; a call while the popup is already showing is
        // ignored.
        if(popupWindow == null || popupWindow.isShowing()){
            return;
        }
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
    }

    @Override
    public void onClick(View v){
        // Dismissed first, so the popup is gone before the next activity starts.
        dismiss();
        switch(v.getId()){
            case R.id.pop_message_more_group_layout:
                // Each entry records its statistics event before starting its activity.
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_FAQIQUNLIAO, activity);
                SelectFriendActivity.startForGroup(activity, 0L, 1);
                break;
            case R.id.pop_message_more_add_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_TIANJIAHAOYOU, activity);
                AddFriendActivity.start(activity);
                break;
            case R.id.pop_message_more_scan_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_SAOYISAO, activity);
                DecoderActivity.start(activity);
                break;
        }
    }
}
