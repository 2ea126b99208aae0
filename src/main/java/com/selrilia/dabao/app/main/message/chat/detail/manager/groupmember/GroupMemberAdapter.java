/*
 * Binds member rows with a name, an avatar and a letter header that appears only where a new
 * letter group starts. It also finds the first row for a given letter so the index bar can scroll
 * there. A tap on a row is passed to the item click listener with the row's current position and
 * item.
 */
package com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

/**
 * 群成员Adapter
 */
public class GroupMemberAdapter extends BaseListAdapter<DBFriend> {
    /**
     * Used only as the context for the image-loading calls.
     */
    private Object activity;

    public GroupMemberAdapter(Activity activity, List<DBFriend> dataList) {
        super(dataList);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberViewHolder(createItemView(parent, R.layout.item_group_member));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DBFriend item = dataList.get(position);
        final GroupMemberViewHolder viewHolder = (GroupMemberViewHolder) holder;

        // Stores the bound position on the item itself.
        item.setPosition(position);
        viewHolder.nameText.setText(DabaoHelper.getFriendName(item));

        // The uid -1 entry is the "all" pseudo-member added in type 2, so it shows a fixed icon
        // instead of a user avatar.
        if (item.getUid() == -1) {
            ImageLoader.loadResource(activity, R.mipmap.select_all, viewHolder.avatarView);
        }else {
            DabaoHelper.loadUserAvatar(activity, viewHolder.avatarView, item.getUserInfo());
        }

        String letter = item.getLetter();
        viewHolder.letterText.setText(letter);
        // The header shows on the first row, on rows with an empty letter, and where the letter
        // differs from the row above; letters A, A, B show, hide, show.
        if (position == 0) {
            viewHolder.letterText.setVisibility(View.VISIBLE);
        } else {
            String preLetter = dataList.get(position - 1).getLetter();
            if (TextUtils.isEmpty(letter) || !letter.equals(preLetter)) {
                viewHolder.letterText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.letterText.setVisibility(View.GONE);
            }
        }
    }

    // 根据字母查询位置
    public int findPositionByLetter(String letter) {
        // Returns 0 for an empty letter or null data, so the index scrolls to the top. Otherwise
        // it returns the first case-insensitive match, or -1 when none matches; for "b" over
        // letters #, A, B the result is 2.
        int position = 0;
        if (!TextUtils.isEmpty(letter) && dataList != null) {
            position = -1;
            for (int i = 0, size = dataList.size(); i < size; i++) {
                String itemLetter = dataList.get(i).getLetter();
                if (letter.compareToIgnoreCase(itemLetter) == 0) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        TextView letterText;
        RelativeLayout itemLayout;
        ImageView avatarView;
        TextView nameText;

        private GroupMemberViewHolder(View itemView) {
            super(itemView);

            letterText = (TextView) itemView.findViewById(R.id.item_group_member_letter_tv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_group_member_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.item_group_member_avatar_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_group_member_name_tv);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the row is being removed or a layout
                    // is pending, so such taps are ignored instead of reading a wrong index.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
