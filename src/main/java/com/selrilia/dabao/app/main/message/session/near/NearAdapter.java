package com.selrilia.dabao.app.main.message.session.near;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Near;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

/**
 * Adapter for the near list. Each row shows the avatar, the alias, the latest message preview, an
 * unread badge and an add-friend icon.
 */
public class NearAdapter extends com.veldevel.lib.view.refresh.RefreshAdapter<Near> {

    private Object context;
    public OnAddFriendClickListener addFriendListener;

    public NearAdapter(Object context, List<Near> list) {
        super(list);
        this.context = context;
    }

    public void setAddFriendListener(OnAddFriendClickListener addFriendListener) {
        this.addFriendListener = addFriendListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = inflate(viewGroup, R.layout.item_near);
        return new NearViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Near item = getItem(position);
        if (item != null) {
            NearViewHolder viewHolder = (NearViewHolder) holder;
            // Records the bound row index on the item on every bind, so it follows the row after
            // the list is re-sorted.
            item.setPosition(position);
            DBUserInfo userInfo = item.getUserInfo();
            // With no user info, the avatar and title are left as they were.
            if (userInfo != null) {
                DabaoHelper.loadUserAvatar(context, viewHolder.avatarView, userInfo);
                String alias = userInfo.getAlias();
                viewHolder.titleView.setText(alias);
            }
            viewHolder.contentView.setText(item.getContent());
            // Chat state 3 turns the preview red. Every other state uses the hint colour.
            if (item.getChatState() == DBChat.STATE_SEND_ERROR) {
                viewHolder.contentView.setTextColor(((Activity) context).getResources().getColor(R.color.colorRed));
            } else {
                viewHolder.contentView.setTextColor(((Activity) context).getResources().getColor(R.color.colorTextHint));
            }
            int unReadCount = item.getUnReadCount();
            // The badge is hidden with INVISIBLE rather than GONE, so it keeps its layout space
            // and the row does not shift.
            if (unReadCount > 0) {
                viewHolder.countView.setText(String.valueOf(unReadCount));
                viewHolder.countView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countView.setVisibility(View.INVISIBLE);
            }
            boolean apply = item.isApply();
            // The add-friend icon is hidden while the item is marked as applied, and shown
            // otherwise.
            viewHolder.addFriendView.setVisibility(apply ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Views are looked up and click handlers attached once per holder, not on every bind. Each
     * click reads the item when it happens.
     */
    private class NearViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        ImageView addFriendView;
        TextView titleView;
        TextView contentView;
        TextView countView;

        private NearViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_near_avatar_iv);
            titleView = (TextView) itemView.findViewById(R.id.item_near_title_tv);
            contentView = (TextView) itemView.findViewById(R.id.item_near_content_tv);
            addFriendView = (ImageView) itemView.findViewById(R.id.item_near_add_friend_iv);
            countView = (TextView) itemView.findViewById(R.id.item_near_count_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so it may be set after holders exist.
                    if (itemClickListener != null) {
                        int position = getAdapterPosition();
                        itemClickListener.onItemClick(v, position, getItem(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        int position = getAdapterPosition();
                        return itemLongClickListener.onItemLongClick(v, position, getItem(position));
                    }
                    // With no listener the long press is left unconsumed.
                    return false;
                }
            });
            addFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addFriendListener != null) {
                        int position = getAdapterPosition();
                        Near near = getItem(position);
                        // No callback is made when there is no item for the row.
                        if (near != null) {
                            addFriendListener.onAddFriendClick(v, getAdapterPosition(), near.getUserInfo());
                        }
                    }
                }
            });
        }
    }

    /**
     * Called for taps on the add-friend icon with that row's user info, which may be null.
     */
    public interface OnAddFriendClickListener {

        void onAddFriendClick(View v, int position, DBUserInfo userInfo);
    }
}
