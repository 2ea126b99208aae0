/*
 * Binds each DBNotice to a row showing its title, a state text or an add button, a content line
 * and an avatar. Both the state area and the content line depend on whether the notice's sender id
 * equals Constant.UID. A request the current user sent shows the applied text, and a received one
 * shows the add button. Taps on the add button and long clicks on the row go to the inherited
 * listeners, with the holder's adapter position and the item at that position.
 */
package com.selrilia.dabao.app.main.message.session.notice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.AccountUtil;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;
import java.util.Locale;

/**
 * 通知界面适配器
 */
public class NoticeAdapter extends RefreshAdapter<DBNotice> {
    /**
     * Kept as an Object; it is cast back to Activity for the string lookup and passed as is to
     * ImageLoader.
     */
    private Object context;

    public NoticeAdapter(Activity context, List<DBNotice> noticeList) {
        super(noticeList);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // If there is no item at this position, the holder is left as it was.
        DBNotice item = getItem(position);
        if (item != null) {
            // Stores the bound position on the item itself.
            item.setPosition(position);
            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.nameView.setText(item.getTitle());

                switch (item.getState()) {
                    case DBNotice.STATE_NORMAL:
                        viewHolder.stateView.setText(R.string.qh_applied);
                        viewHolder.stateButton.setText(R.string.qh_add);

                        // For a pending notice the current user sent, only the applied text shows;
                        // for one they received, only the add button shows, so they can accept it.
                        if (Constant.UID == item.getFromId()) {
                            viewHolder.stateView.setVisibility(View.VISIBLE);
                            viewHolder.stateButton.setVisibility(View.GONE);
                        } else {
                            viewHolder.stateView.setVisibility(View.GONE);
                            viewHolder.stateButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case DBNotice.STATE_AGREE:
                        viewHolder.stateView.setText(R.string.qh_added);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateButton.setVisibility(View.GONE);
                        break;
                    case DBNotice.STATE_REFUSE:
                        viewHolder.stateView.setText(R.string.qh_refused);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                switch (item.getType()) {
                    case DBNotice.TYPE_FRIEND:
                        // Content text: a request the user sent reads as their add request. A
                        // received one with a positive device id uses the robot text filled in
                        // with getDesc. Any other received one reads as someone else's
                        // application.
                        if (Constant.UID == item.getFromId()) {
                            viewHolder.contentView.setText(R.string.qh_add_as_a_friend);
                        } else if (item.getDevId() > 0) {
                            String text = String.format(Locale.getDefault(), ((Activity) context).getString(R.string.qh_add_robot_as_a_friend), item.getDesc());
                            viewHolder.contentView.setText(text);
                        } else {
                            viewHolder.contentView.setText(R.string.qh_he_apply_add_as_a_friend);
                        }
                        break;
                    case DBNotice.TYPE_ALARM:
                        viewHolder.contentView.setText(R.string.qh_warning);
                        break;
                    default:
                        break;
                }

                // A negative avatar id means a bundled robot icon picked by user type; otherwise
                // the avatar file is loaded by id, with the default avatar as the fallback
                // resource.
                if (item.getAvatarId() < 0) {
                    int resId = AccountUtil.getRobotIcon(item.getUserType());
                    ImageLoader.loadResource(context, resId, viewHolder.avatarView);
                } else {
                    ImageLoader.loadFileById(context, item.getAvatarId(), R.mipmap.icon_default_avatar, FileInfo.FILE_TYPE_ICON, viewHolder.avatarView);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(parent, R.layout.item_notice));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView stateView;
        TextView contentView;
        Button stateButton;

        private ViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.item_notice_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_notice_name_tv);
            contentView = (TextView) itemView.findViewById(R.id.item_notice_content_tv);
            stateView = (TextView) itemView.findViewById(R.id.item_notice_state_tv);
            stateButton = (Button) itemView.findViewById(R.id.item_notice_state_btn);

            // Only the button fires the item click, so tapping elsewhere on the row does nothing;
            // in NoticeActivity that click starts acceptance.
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns false when no long-click listener is set, leaving the event
                    // unhandled.
                    boolean handled = false;
                    if (itemLongClickListener != null) {
                        handled = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return handled;
                }
            });
        }
    }
}
