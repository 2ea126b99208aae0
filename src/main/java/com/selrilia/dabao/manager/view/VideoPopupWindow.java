/*
 * Offers a bottom popup with video call, voice call and cancel options for one user and room. The
 * constructor inflates the layout and makes this class the click listener of all three options.
 * show dims the host window to 0.7 alpha and docks the popup at the bottom, and the dismiss
 * listener puts alpha back to 1. Every click dismisses first; the two call options then start
 * VideoActivity with the stored ids and a live video or live audio type, and setIds lets one
 * instance serve another user or room.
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
import com.selrilia.dabao.app.main.message.chat.video.VideoActivity;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.lib.util.ScreenUtils;

public class VideoPopupWindow implements View.OnClickListener {
    private Activity activity;
    /**
     * Indexes follow the layout ids: 0 video, 1 audio, 2 cancel; bindClickListeners walks all
     * three, so a null lookup here would fail there.
     */
    private TextView[] optionViews;

    private long userId;
    private long roomId;
    private PopupWindow popupWindow;

    public VideoPopupWindow(Activity context,long userId,long roomId) {
        activity = context;
        this.userId = userId;
        this.roomId = roomId;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_video, null);
        optionViews = new TextView[3];
        optionViews[0] = (TextView) contentView.findViewById(R.id.pop_video_tv);
        optionViews[1] = (TextView) contentView.findViewById(R.id.pop_video_audio_tv);
        optionViews[2] = (TextView) contentView.findViewById(R.id.pop_video_cancel_tv);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.setWindowAlpha(activity, 1f);
            }
        });
        // A background drawable is set along with focusable and outside-touchable, so a touch
        // outside the popup or the back key closes it and the alpha restore runs.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        popupWindow.update();

        bindClickListeners();
    }

    private void bindClickListeners() {
        for (TextView view : optionViews) {
            view.setOnClickListener(this);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setIds(long userId,long roomId){
        this.userId=userId;
        this.roomId=roomId;
    }

    public void show(View anchor) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Dimming happens only when the popup is not yet showing, so each dim is matched by
            // exactly one restore in onDismiss.
            ScreenUtils.setWindowAlpha(activity, 0.7f);
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means the cancel option, which has no case, just closes the
        // popup and restores alpha.
        dismiss();
        switch (v.getId()) {
            case R.id.pop_video_tv:
                VideoActivity.startVideoCall(activity,userId,roomId,DBChat.TYPE_LIVE_VIDEO);
                break;
            case R.id.pop_video_audio_tv:
                VideoActivity.startVideoCall(activity,userId,roomId,DBChat.TYPE_LIVE_AUDIO);
                break;
        }
    }
}
