/*
 * Turns the chat-detail member list, which mixes DBFriend members with "add" and "del" tile
 * strings, into recycled grid cells. ChatDetailActivity creates it with the first member list and
 * later swaps lists through setItems. A member cell shows the avatar and friend name; a tile shows
 * an add or remove icon with the name hidden.
 */
package com.selrilia.dabao.app.main.message.chat.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

public class ChatDetailFriendAdapter extends BaseAdapter {
    private Activity activity;
    private List<Object> items;

    public ChatDetailFriendAdapter(Activity activity, List<Object> items) {
        // Keeps the caller's list by reference; a null list gives a count of 0.
        this.items = items;
        this.activity = activity;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        // Replaces the list and notifies the grid so that every cell is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; otherwise positions come from getCount and stay in
        // range.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendHolder holder;
        // Each cell is inflated once and its children are cached in a FriendHolder tag, so
        // recycled cells skip findViewById.
        if (convertView == null) {
            holder = new FriendHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_detail_friend, parent, false);
            holder.avatarIv = convertView.findViewById(R.id.item_chat_detail_friend_iv);
            holder.nameTv = convertView.findViewById(R.id.item_chat_detail_friend_tv);
            convertView.setTag(holder);
        } else {
            holder = (FriendHolder) convertView.getTag();
        }

        Object item = getItem(position);
        if (item instanceof DBFriend) {
            DBFriend friend = (DBFriend) item;
            DabaoHelper.loadUserAvatar(activity, holder.avatarIv, friend.getUserInfo());
            holder.nameTv.setText(DabaoHelper.getFriendName(friend));
            holder.nameTv.setVisibility(View.VISIBLE);
        } else if (item instanceof String) {
            String action = (String) item;
            if ("add".equals(action)) {
                holder.avatarIv.setImageResource(R.mipmap.icon_chat_add_friend);
            } else if ("del".equals(action)) {
                holder.avatarIv.setImageResource(R.mipmap.icon_chat_del_friend);
            }
            // INVISIBLE rather than GONE keeps the name's space, so the tiles stay the same height
            // as member cells; each branch sets the visibility because cells are reused.
            holder.nameTv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class FriendHolder {
        ImageView avatarIv;
        TextView nameTv;
    }
}
