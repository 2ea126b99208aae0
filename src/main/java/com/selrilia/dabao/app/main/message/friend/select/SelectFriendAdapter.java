/*
 * Binds friends to rows that show a letter header at the start of each letter run, and tracks the
 * selection by uid. It keeps two sets. lockedUids is filled once from the constructor; those rows
 * always show checked and ignore taps. selectedUids is toggled by taps, and each change rebinds
 * the row and reports the new count to the listener; mode 4 caps it at 10. getSelectedFriends
 * turns the uid sets back into friend objects taken from a list the caller passes in. Every uid is
 * cast to int before it is stored or looked up.
 */
package com.selrilia.dabao.app.main.message.friend.select;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectFriendAdapter extends RefreshAdapter<DBFriend> {
    /**
     * Passed unchanged to DabaoHelper.loadUserAvatar for avatar loading.
     */
    private Object activity;

    /**
     * 选择模式
     */
    private int selectMode;

    /**
     * 已选中的UID
     */
    private Set<Integer> selectedUids = new HashSet<>();

    /**
     * 默认选择
     */
    private Set<Integer> lockedUids = new HashSet<>();

    private FriendSelectListener itemSelectListener;

    public interface FriendSelectListener {
        void onItemSelected(View itemView, int selectCount);

        void onSelectionLimitReached(View itemView, int selectCount);
    }

    public SelectFriendAdapter(Activity activity, List<DBFriend> friends, List<DBFriend> needBuildTalbeFriends, int selectMode) {
        super(friends);
        this.activity = activity;
        this.selectMode = selectMode;
        // A null or empty list leaves nothing locked, and null entries are skipped.
        if (needBuildTalbeFriends != null && !needBuildTalbeFriends.isEmpty()) {
            for (DBFriend buildFriend : needBuildTalbeFriends) {
                if (buildFriend != null) {
                    lockedUids.add((int) buildFriend.getUid());
                }
            }
        }
    }

    /**
     * 查找首字母对应的位置，找不到时返回-1
     */
    public int positionOfLetter(String letter) {
        // Scans the rows in order, ignoring case, and returns the first match. For example, with
        // letters A, A, B, "b" gives 2. It returns -1 when no row matches, and 0 when the letter
        // is empty or there is no data.
        int position = 0;
        if (!TextUtils.isEmpty(letter) && datas != null) {
            int size = datas.size();
            for (position = 0; position < size; position++) {
                if (letter.compareToIgnoreCase(datas.get(position).getLetter()) == 0) {
                    return position;
                }
            }
            return -1;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder_, int position) {
        DBFriend friendStore = datas.get(position);
        FriendViewHolder viewHolder = (FriendViewHolder) viewHolder_;
        friendStore.setPosition(position);
        viewHolder.nameView.setText(DabaoHelper.getFriendName(friendStore));
        String letter = friendStore.getLetter();
        viewHolder.letterView.setText(letter);
        DabaoHelper.loadUserAvatar(activity, viewHolder.avatarView, friendStore.getUserInfo());
        // The header shows on the first row and wherever the letter differs from the row before.
        // For A, A, B that gives visible, gone, visible; an empty letter always shows its header.
        if (position == 0) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
        } else {
            String lastLetter = datas.get(position - 1).getLetter();
            // 是否显示首字母
            if (!TextUtils.isEmpty(letter) && letter.equals(lastLetter)) {
                viewHolder.letterView.setVisibility(View.GONE);
            } else {
                viewHolder.letterView.setVisibility(View.VISIBLE);
            }
        }

        // The selected layout state marks only locked rows, while the check icon is blue for both
        // locked and tapped rows.
        viewHolder.itemLayout.setSelected(lockedUids.contains((int) friendStore.getUid()));
        if (lockedUids.contains((int) friendStore.getUid()) || selectedUids.contains((int) friendStore.getUid())) {
            viewHolder.checkView.setImageResource(R.mipmap.icon_check_blue_h);
        } else {
            viewHolder.checkView.setImageResource(R.mipmap.icon_check_white_n);
        }
    }

    public void setOnItemSelectListener(FriendSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }


    /**
     * Keeps the order of the given list. For uids 1, 2, 3 with 2 selected and 3 locked, mode 1
     * returns 2 and 3, and other modes return only 2. A null argument returns null.
     */
    public List<DBFriend> getSelectedFriends(List<DBFriend> selectedFriends) {
        List<DBFriend> lockedFriends = null;
        if (selectedFriends != null && selectedUids != null) {
            lockedFriends = new ArrayList<DBFriend>();
            for (DBFriend friendStore : selectedFriends) {
                if (friendStore != null) {
                    int friendUid = (int) friendStore.getUid();
                    if (selectedUids.contains(friendUid)) {
                        lockedFriends.add(friendStore);
                    } else if (selectMode == 1 && lockedUids.contains(friendUid)) {
                        lockedFriends.add(friendStore);
                    }
                }
            }
        }
        return lockedFriends;
    }

    public int getSelectedCount() {
        return selectedUids.size();
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView letterView;
        RelativeLayout itemLayout;
        ImageView checkView;
        ImageView avatarView;
        TextView nameView;

        private FriendViewHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.item_select_friend_letter_tv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_select_friend_layout);
            checkView = (ImageView) itemView.findViewById(R.id.item_select_friend_check_iv);
            avatarView = (ImageView) itemView.findViewById(R.id.item_select_friend_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_select_friend_name_tv);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    // Without a listener, taps neither toggle a row nor report anything.
                    if (itemSelectListener != null) {
                        int position = getAdapterPosition();
                        DBFriend friendStore = datas.get(position);
                        int friendUid = (int) friendStore.getUid();
                        // 锁定用户
                        if (lockedUids.contains(friendUid)) {
                            Logger.logInfo("SelectFriendAdapter", "默认选中,不可更改");
                        } else {
                            if (selectedUids.contains(friendUid)) {
                                selectedUids.remove(friendUid);
                            } else {
                                // 判断选择限制
                                if (selectMode == 4 && getSelectedCount() >= 10) {
                                    itemSelectListener.onSelectionLimitReached(itemView, getSelectedCount());
                                    return;
                                }
                                selectedUids.add(friendUid);
                            }
                            // 刷新视图
                            SelectFriendAdapter.this.notifyItemChanged(position);
                            itemSelectListener.onItemSelected(itemView, getSelectedCount());
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(inflate(parent, R.layout.item_select_friend));
    }
}
