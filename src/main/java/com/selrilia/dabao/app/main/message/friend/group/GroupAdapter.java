/*
 * Adapts a list of group chats to a RecyclerView and adds one trailing row that shows how many
 * groups there are. getItemViewType splits positions into group rows and the count row, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then fills in either a name and
 * an avatar grid or the formatted count.
 */
package com.selrilia.dabao.app.main.message.friend.group;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.view.NineImageView;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;
import java.util.Locale;

public class GroupAdapter extends RefreshAdapter<DBGroupChatInfo> {
    /**
     * Kept as a plain Object and handed to NineImageView.setList for avatar loading.
     */
    private Object activity;

    public GroupAdapter(Object activity, List<DBGroupChatInfo> groups) {
        super(groups);
        this.activity = activity;
    }

    // One extra row at the end shows the number of groups
    @Override
    public int getItemCount() {
        // With 3 groups this returns 4: positions 0 to 2 are groups and position 3 is the count
        // row. If super.getItemCount() is 0, the count row is still shown.
        return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            DBGroupChatInfo rom = getItem(position);

            String name = rom.getName();
            // A name that is empty or only whitespace falls back to the temporary name, so unnamed
            // groups still get a label.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                name = rom.getTempName();
            }
            viewHolder.nameText.setText(name);
            viewHolder.avatarView.setList(activity, rom.getAvatar());
        } else if (holder instanceof CountViewHolder) {
            CountViewHolder countViewHolder = (CountViewHolder) holder;
            // Uses getDataCount(), the number of groups, rather than getItemCount(), which also
            // counts this row.
            countViewHolder.countText.setText(String.format(Locale.getDefault(), context.getString(R.string.qh_group_count), getDataCount()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to getDataCount() - 1 are groups, and every later position is the count row.
        return position < getDataCount() ? Type.GROUP : Type.COUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Type.GROUP:
                holder = new GroupViewHolder(inflate(parent, R.layout.item_group));
                break;
            case Type.COUNT:
                holder = new CountViewHolder(inflate(parent, R.layout.item_count));
                break;
            // An unknown view type falls back to a group row.
            default:
                holder = new GroupViewHolder(inflate(parent, R.layout.item_group));
                break;
        }
        return holder;
    }

    private class Type {
        static final int GROUP = 1;
        static final int COUNT = 2;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        NineImageView avatarView;
        TextView nameText;

        private GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = (NineImageView) itemView.findViewById(R.id.item_group_avatar_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_group_name_tv);

            // Only group rows get a click listener, so the count row never reports an item click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }

    private class CountViewHolder extends RecyclerView.ViewHolder {
        TextView countText;

        private CountViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.item_count_tv);
        }
    }
}
