/*
 * Binds group members to grid cells, each showing an avatar and a display name through
 * DabaoHelper. Taps on a cell are reported to the listener set on the base adapter.
 */
package com.selrilia.dabao.app.main.message.chat.detail.member;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

public class MemberAdapter extends BaseListAdapter<DBFriend> {
    private Object activity;

    public MemberAdapter(Activity activity, List<DBFriend> friends) {
        super(friends);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        DBFriend friend = dataList.get(i);
        MemberViewHolder holder = (MemberViewHolder)vh;
        // Records the bound index on the friend itself before the avatar and name are filled in.
        friend.setPosition(i);
        DabaoHelper.loadUserAvatar(activity, holder.avatarView, friend.getUserInfo());
        holder.nameView.setText(DabaoHelper.getFriendName(friend));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every cell uses the same layout, and the view type argument is ignored.
        MemberViewHolder vh = new MemberViewHolder(createItemView(viewGroup, R.layout.item_chat_detail_friend));
        return vh;
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;

        private MemberViewHolder(View view) {
            super(view);
            avatarView = (ImageView)view.findViewById(R.id.item_chat_detail_friend_iv);
            nameView = (TextView)view.findViewById(R.id.item_chat_detail_friend_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // the data is changing, so such a tap is dropped rather than indexing dataList
                    // with -1. The position is read at click time, not captured at bind time.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
