/*
 * Shows the rows of the select screen and keeps the set of checked ids. A row is either an entity
 * row (session, friend, group or company), showing avatar, title and check mark, or an Integer
 * header row 1–3 that opens a sub-list through the item click listener. Tapping an entity row
 * toggles its id in selectedIds, up to ten, redraws that row and reports the new count through the
 * FriendSelectListener. The activity reads getSelectedIds on confirm. selectedIds is private and
 * only changed by row clicks, so checks persist when a filter swaps the list.
 */
package com.selrilia.dabao.app.main.message.session.select;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.friend.select.SelectFriendAdapter.FriendSelectListener;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.NineImageView;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * only for select
 */
public class SessionSelectAdapter extends RefreshAdapter<Object> implements SectionDecoration.SectionTitleProvider {
    private Activity activity;

    /**
     * Holds the database ids of the checked rows, never more than 10 and never 0 or negative.
     */
    private Set<Long> selectedIds;
    private FriendSelectListener checkListener;

    /**
     * Declared final with literal values, which makes them compile-time constants that
     * onCreateViewHolder can use as case labels.
     */
    private final int sessionType = 1;
    private final int titleType = 2;

    public SessionSelectAdapter(Activity activity, List<Object> list) {
        super(list);
        this.activity = activity;
        selectedIds = new HashSet<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (holder instanceof SessionViewHolder) {
            SessionViewHolder viewHolder = (SessionViewHolder) holder;
            // Stays 0 for unknown types. Clicks only ever add ids above 0, so such rows always
            // show as unchecked.
            long id = 0;
            if (item instanceof DBSession) {
                DBSession session = (DBSession) item;

                DabaoHelper.loadSessionAvatar(activity,
                        viewHolder.avatarView,
                        viewHolder.titleTv,
                        session);

                // Sessions tied to a company get a marker at the end of the title. Otherwise the
                // drawables are cleared, because a recycled holder may still carry an old marker.
                // setBounds is needed since setCompoundDrawables uses the drawable's bounds as
                // they are.
                if (session.getCompanyId() > 0) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_company_mark);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    viewHolder.titleTv.setCompoundDrawables(null, null, drawable, null);
                } else
                    viewHolder.titleTv.setCompoundDrawables(null, null, null, null);

                id = session.getId();
            } else if (item instanceof DBFriend) {
                DBFriend friend = (DBFriend) item;
                DBUserInfo userInfo = friend.getUserInfo();

                String title = friend.getRemark();
                // Falls back to the alias only when the remark is empty and user info exists;
                // otherwise the title may stay empty.
                if (TextUtils.isEmpty(title) && userInfo != null)
                    title = userInfo.getAlias();

                viewHolder.titleTv.setText(title);
                // Without user info, the default avatar is shown.
                if (userInfo != null)
                    viewHolder.avatarView.setId(activity, userInfo.getAvatarId());
                else
                    viewHolder.avatarView.setResId(activity, R.mipmap.icon_default_avatar);

                id = friend.getId();
            } else if (item instanceof DBGroupChatInfo) {
                DBGroupChatInfo info = (DBGroupChatInfo) item;

                String title = info.getName();
                // Whitespace-only names fall back to the temp name.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim()))
                    title = info.getTempName();

                viewHolder.titleTv.setText(title);
                viewHolder.avatarView.setList(activity, info.getAvatar());

                id = info.getId();
            } else if (item instanceof DBCompany) {
                DBCompany company = (DBCompany) item;

                String title = company.getName();
                viewHolder.titleTv.setText(title);
                viewHolder.avatarView.setResId(activity, R.mipmap.icon_company_talk);

                id = company.getId();
            }

            // The check icon is recomputed on every bind, because holders are reused across
            // positions.
            if (selectedIds.contains(id))
                viewHolder.checkIv.setImageResource(R.mipmap.icon_check_blue_h);
            else
                viewHolder.checkIv.setImageResource(R.mipmap.icon_check_white_n);

        } else if (holder instanceof TitleViewHolder) {

            if (item instanceof Integer) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                int type = (int) item;
                // The labels are friends, groups and teams. They match the activity's routing of
                // headers 1, 2 and 3 to modes 2, 3 and 4.
                switch (type) {
                    case 1:
                        titleViewHolder.iconView.setImageResource(R.mipmap.contact_friend_icon);
                        titleViewHolder.titleTv.setText("好友");
                        break;
                    case 2:
                        titleViewHolder.iconView.setImageResource(R.mipmap.contact_group_icon);
                        titleViewHolder.titleTv.setText("群组");
                        break;
                    case 3:
                        titleViewHolder.iconView.setImageResource(R.mipmap.contact_team_icon);
                        titleViewHolder.titleTv.setText("团队");
                        break;
                }
            }
        }
    }

    public void setOnItemCheckListener(FriendSelectListener selectListener) {
        checkListener = selectListener;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof DBSession
                || item instanceof DBFriend
                || item instanceof DBGroupChatInfo
                || item instanceof DBCompany) {
            return sessionType;
        } else if (item instanceof Integer) {
            return titleType;
        }
        // Any other item gets the base type, which onCreateViewHolder turns into a session row
        // through its default case.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Any unknown view type falls through to the session layout.
            case titleType:
                holder = new TitleViewHolder(inflate(parent, R.layout.item_select_title));
                break;
            case sessionType:
            default:
                holder = new SessionViewHolder(inflate(parent, R.layout.item_select_session));
                break;
        }
        return holder;
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Friends return their letter and recent sessions share one heading ("recent chats"). Groups,
     * companies and header rows return null.
     */
    @Override
    public String getTitle(int position) {
        Object item = getItem(position);
        if (item instanceof DBFriend) {
            DBFriend friend = (DBFriend) item;
            return friend.getLetter();
        } else if (item instanceof DBSession) {
            return "最近聊天";
        }
        return null;
    }

    private class SessionViewHolder extends RecyclerView.ViewHolder {
        NineImageView avatarView;
        TextView titleTv;
        ImageView checkIv;

        private SessionViewHolder(View itemView) {
            super(itemView);

            avatarView = (NineImageView) itemView.findViewById(R.id.item_select_session_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_select_session_title_tv);
            checkIv = (ImageView) itemView.findViewById(R.id.item_select_session_check_iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a check listener, row taps do nothing at all, not even toggling.
                    if (checkListener != null) {
                        int position = getAdapterPosition();
                        Object temp = getItem(position);

                        long id = 0;
                        if (temp instanceof DBSession) {
                            id = ((DBSession) temp).getId();
                        } else if (temp instanceof DBFriend) {
                            id = ((DBFriend) temp).getId();
                        } else if (temp instanceof DBGroupChatInfo) {
                            id = ((DBGroupChatInfo) temp).getId();
                        } else if (temp instanceof DBCompany) {
                            id = ((DBCompany) temp).getId();
                        }

                        // A row whose id is 0 or negative cannot be checked.
                        if (id > 0) {
                            if (selectedIds.contains(id)) {
                                selectedIds.remove(id);
                            } else {
                                // at most 10 targets can be selected
                                if (getSelectedCount() >= 10) {
                                    checkListener.onSelectionLimitReached(v, getSelectedCount());
                                    return;
                                }
                                selectedIds.add(id);
                            }

                            // Redraws just this row and then reports the new count, which the
                            // activity uses to update and enable its confirm button.
                            notifyItemChanged(position);
                            checkListener.onItemSelected(v, getSelectedCount());
                        }
                    }
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleTv;

        private TitleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_select_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_select_title_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the listener the activity sets through setOnItemClickListener. It
                    // receives the header's Integer item.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
