/*
 * Binds found users to rows that show an avatar, an account label and an add button. Only the add
 * button reports clicks, passing the user at that position to the item click listener.
 */
package com.selrilia.dabao.app.main.message.friend.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;

public class SearchFriendAdapter extends RefreshAdapter<DBUserInfo> {
    private Object activity;

    public SearchFriendAdapter(Activity activity, List<DBUserInfo> users) {
        super(users);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        // Reads the backing datas list by position. Every row is a user, with no extra rows.
        DBUserInfo dbUserInfo = datas.get(position);

        // Accounts of 32 characters are shown by their alias
        boolean isAccount = !TextUtils.isEmpty(dbUserInfo.getAccount()) && dbUserInfo.getAccount().length() == 32;
        // A 32-character account shows the alias instead. A shorter or empty account is shown as
        // it is.
        viewHolder.accountText.setText(isAccount ? dbUserInfo.getAlias() : dbUserInfo.getAccount());
        // activity is kept as a plain Object and passed to DabaoHelper.loadUserAvatar.
        DabaoHelper.loadUserAvatar(activity, viewHolder.avatarView, dbUserInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(inflate(parent, R.layout.item_search_friend));
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView accountText;
        Button addButton;

        private SearchViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_search_friend_avatar_iv);
            accountText = (TextView) itemView.findViewById(R.id.item_search_friend_account_tv);
            addButton = (Button) itemView.findViewById(R.id.item_search_friend_add_btn);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Clicks that arrive while getAdapterPosition reports NO_POSITION are dropped
                    // rather than indexing datas with -1.
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, position, datas.get(position));
                    }
                }
            });
        }
    }
}
