/*
 * Backs the friend list RecyclerView. Adapter positions 0 and 1 are fixed rows, a search entry and
 * a shortcut row, and every later position maps to the friend at position minus 2 in the inherited
 * data list. getItemCount, getItemViewType and onCreateViewHolder agree on this offset.
 * getPositionForLetter, getTitle, onBindViewHolder and the holders' click handlers all add or
 * subtract the same 2, so changing the number of header rows means changing it in each of them.
 * Clicks on friend rows go to the listeners stored in RefreshAdapter, while header clicks record a
 * statistics event and open a screen directly.
 */
package com.selrilia.dabao.app.main.message.friend;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.friend.group.GroupActivity;
import com.selrilia.dabao.app.main.message.search.SearchActivity;
import com.selrilia.dabao.app.main.message.session.notice.NoticeActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;

/**
 * 好友适配器
 */

public class FriendAdapter extends RefreshAdapter<DBFriend> implements SectionDecoration.SectionTitleProvider {
    /**
     * Passed to DabaoHelper.loadUserAvatar when binding each friend's avatar.
     */
    private Fragment fragment;

    public FriendAdapter(Fragment fragment, List<DBFriend> users) {
        super(users);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Two extra rows hold the search entry and the shortcut row ahead of the friends; with 5
        // friends the list shows 7 rows.
        return super.getItemCount() + 2;
    }

    /**
     * 根据section找position
     *
     * @param letter 字母
     * @return position
     */
    public int getPositionForLetter(String letter) {
        // Returns 0 when the letter is empty or no data is set, -1 when no friend has that letter,
        // and otherwise the adapter position of the first matching friend.
        int pos = 0;
        if (!TextUtils.isEmpty(letter) && datas != null) {
            int length = datas.size();
            pos = -1;
            // Scans from the top, ignoring case; with letters [A, B, C] and "b", the match is at i
            // = 1 and the result is 3. A friend with an empty letter met before any match ends the
            // search with 0.
            for (int i = 0; i < length; i++) {
                String str = datas.get(i).getLetter();
                if (TextUtils.isEmpty(str)) {
                    return 0;
                }
                if (letter.compareToIgnoreCase(str) == 0) {
                    pos = i + 2;
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoriteHolder) {
            FavoriteHolder vh = (FavoriteHolder) holder;
            if (position == 0) {
                vh.title.setText(R.string.qh_new_friend);
                vh.icon.setImageResource(R.mipmap.icon_new_friend);
            } else if (position == 1) {
                vh.title.setText(R.string.qh_group_chat);
                vh.icon.setImageResource(R.mipmap.icon_group);
            }
        } else if (holder instanceof FriendHolder) {
            FriendHolder vh = (FriendHolder) holder;
            // Friend rows start at position 2, so position 2 binds the first friend in the list.
            DBFriend friend = getItem(position - 2);
            DBUserInfo info = friend.getUserInfo();
            // A friend without user info is left unbound.
            if (info != null) {
                // Records the adapter position on the entity itself.
                friend.setPosition(position);
                String remark = friend.getRemark();
                // The remark takes priority; the alias is shown only when no remark is set.
                if (TextUtils.isEmpty(remark)) {
                    remark = info.getAlias();
                }
                vh.nameText.setText(remark);
                DabaoHelper.loadUserAvatar(fragment, vh.avatar, info);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Type 1 is the search row at position 0, type 2 the shortcut row at position 1, and type
        // 3 every friend row; onCreateViewHolder relies on these values.
        if (position < 2) {
            if (position == 0) {
                type = 1;
            } else {
                type = 2;
            }
        } else {
            type = 3;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case 1:
                vh = new SearchHolder(inflate(parent, R.layout.item_search));
                break;
            case 2:
                vh = new FavoriteHolder(inflate(parent, R.layout.item_friend_favorite));
                break;
            // Type 3, and any other value, inflates a friend row.
            default:
                vh = new FriendHolder(inflate(parent, R.layout.item_friend));
                break;
        }
        return vh;
    }

    @Override
    public String getTitle(int position) {
        // The section title of a friend row is its letter; when getItem yields null the title is
        // empty.
        DBFriend friend = getItem(position - 2);
        return friend != null ? friend.getLetter() : "";
    }

    /**
     * 搜索holder
     */
    private class SearchHolder extends RecyclerView.ViewHolder {
        TextView searchText;

        private SearchHolder(View itemView) {
            super(itemView);
            searchText = (TextView) itemView.findViewById(R.id.item_search_tv);
            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a statistics event before opening SearchActivity with type 2.
                    DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_SOUSUOTONGXUNLU, context);
                    SearchActivity.startByType(context, 2);
                }
            });
        }
    }
    /**
     * 常用holder
     */
    private class FavoriteHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        private FavoriteHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_friend_favorite_iv);
            title = (TextView) itemView.findViewById(R.id.item_friend_favorite_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than bind time, so the branch
                    // follows the row's current place in the list.
                    int position = getAdapterPosition();
                    if (position == 0) {
                        DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_XINPENGYOU, context);
                        NoticeActivity.start(context);
                    } else if (position == 1) {
                        DataStatisticsUtil.recordFunction(DACode.PAGE_ZHIHUIHUA, DACode.FUNCTION_ZHIHUIHUA_QUNLIAO, context);
                        GroupActivity.start(context);
                    }
                }
            });
        }
    }

    private class FriendHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText;

        private FriendHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_friend_name_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Hands over both the adapter position and the friend at that position
                        // minus 2; nothing happens when no listener is set.
                        itemClickListener.onItemClick(v, getAdapterPosition(), getItem(getAdapterPosition() - 2));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no long-click listener is set, so the long press is not
                    // consumed.
                    return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, getAdapterPosition(), getItem(getAdapterPosition() - 2));
                }
            });
        }
    }
}
