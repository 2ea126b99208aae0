/*
 * Turns a mixed list of chat records, friends and company members into rows for the search screen,
 * and opens the matching page when a row is tapped. getItemViewType maps each item's class to a
 * view type, and onCreateViewHolder inflates the session, friend or member layout for it.
 * onBindViewHolder fills the row only when the holder and item kinds agree. Chats are drawn like
 * session-list entries, with avatar and title chosen by room type. Friends and members show a name
 * and avatar, and members also show their company name. Each holder's click listener looks up its
 * item by adapter position at tap time and launches a chat, notice, friend-detail or member page.
 */
package com.selrilia.dabao.app.main.message.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.message.session.notice.NoticeActivity;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.NineImageView;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;

/**
 * Describe:消息搜索结果
 */

public class SearchResultAdapter extends RefreshAdapter<Object> {

    /**
     * Held as Object and cast back to Activity where used; the constructor only accepts an
     * Activity, so those casts hold.
     */
    private Object context;

    public SearchResultAdapter(Activity context, List<Object> data) {
        super(data);
        this.context = context;
    }

    /**
     * Each branch requires both the holder and the item to be of its kind; a pair that matches
     * none is left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Activity context = (Activity) this.context;
        Object object = getItem(position);
        if (holder instanceof SessionHolder && object instanceof TextChat) {
            SessionHolder sessionHolder = (SessionHolder) holder;
            TextChat chat = (TextChat) object;
            int type = chat.getRoomType();
            sessionHolder.contentTv.setText(chat.getText());
            // The room type picks the avatar and title. XIAODU and ZHIYIN rooms get fixed icons
            // and string names, single and nearby chats use the friend's details, and group rooms
            // use company or group details. Anything else gets the unknown placeholder.
            if (type == DBSession.ROOM_TYPE_XIAODU) {
                sessionHolder.avatar.setResId(context, R.mipmap.icon_xiaodu);
                sessionHolder.nameTv.setText(R.string.qh_xiaodu);
            } else if (type == DBSession.ROOM_TYPE_ZHIYIN) {
                sessionHolder.avatar.setResId(context, R.mipmap.icon_zhiyin);
                sessionHolder.nameTv.setText(R.string.qh_zhiyin);
            } else if (type == DBSession.ROOM_TYPE_SINGLE || type == DBSession.ROOM_TYPE_NEAR) {
                DBFriend friend = chat.getFriend();
                // A chat whose friend or user info is missing still gets a row, with the default
                // avatar and the unknown label.
                if (friend == null || friend.getUserInfo() == null) {
                    sessionHolder.avatar.setResId(context, R.mipmap.icon_default_avatar);
                    sessionHolder.nameTv.setText(R.string.qh_unknown);
                } else {
                    DBUserInfo userInfo = friend.getUserInfo();
                    // Accounts exactly 32 characters long get a robot icon chosen by user type.
                    // Account type 1 gets the file-transfer icon, and others load the avatar by
                    // id. The title is the friend's remark in all three cases.
                    if (userInfo.getAccount().length() == 32) {
                        sessionHolder.avatar.setResId(context, AccountUtil.getRobotIcon(userInfo.getType()));
                    } else if (userInfo.getAccountType() == 1) {
                        sessionHolder.avatar.setResId(context, R.mipmap.default_filetransfer);
                    } else {
                        sessionHolder.avatar.setId(context, userInfo.getAvatarId());
                    }
                    sessionHolder.nameTv.setText(friend.getRemark());
                }
            } else if (type == DBSession.ROOM_TYPE_GROUP) {
                // A group room with a positive company id shows the fixed company icon and the
                // company name. The literal "公司" is used when the company or its name is missing.
                if (chat.getCompanyId() > 0) {
                    DBCompany company = chat.getDbCompany();
                    sessionHolder.avatar.setResId(context, R.mipmap.icon_company_talk);
                    String name = company != null ? company.getName() : null;
                    sessionHolder.nameTv.setText(TextUtils.isEmpty(name) ? "公司" : name);
                } else { //群聊
                    DBGroupChatInfo groupChatInfo = chat.getGroupChatInfo();
                    if (groupChatInfo != null) {
                        sessionHolder.avatar.setList(context, groupChatInfo.getAvatar());
                        String name = groupChatInfo.getName();
                        // A name that is empty or only whitespace falls back to the group's
                        // temporary name; for example "  " trims to empty and uses getTempName.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                            name = groupChatInfo.getTempName();
                        }
                        sessionHolder.nameTv.setText(name);
                    } else {
                        sessionHolder.avatar.setResId(context, R.mipmap.icon_default_avatar);
                        sessionHolder.nameTv.setText(R.string.qh_unknown);
                    }
                }
            } else {
                sessionHolder.avatar.setResId(context, R.mipmap.icon_default_avatar);
                sessionHolder.nameTv.setText(R.string.qh_unknown);
            }
            // Holders are recycled, so the company mark is cleared explicitly for other chats;
            // otherwise a reused row would keep a previous row's mark. setBounds is needed because
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing without
            // bounds.
            if (chat.getCompanyId() > 0) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_company_mark);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                sessionHolder.nameTv.setCompoundDrawables(null, null, drawable, null);
            } else {
                sessionHolder.nameTv.setCompoundDrawables(null, null, null, null);
            }
            sessionHolder.dateTv.setText(chat.getDateText());
            // The unread dot, reminder, mute icon and count from the session layout are always
            // hidden in search results.
            sessionHolder.updateDot.setVisibility(View.GONE);
            sessionHolder.remindTv.setVisibility(View.GONE);
            sessionHolder.muteIcon.setVisibility(View.GONE);
            sessionHolder.countTv.setVisibility(View.GONE);
        } else if (holder instanceof FriendHolder && object instanceof DBFriend) {
            FriendHolder friendHolder = (FriendHolder) holder;
            DBFriend friend = (DBFriend) object;
            DBUserInfo userInfo = friend.getUserInfo();
            // Name and avatar both come from DabaoHelper helpers, given the friend and its user
            // info.
            friendHolder.nameTv.setText(DabaoHelper.getFriendName(friend));
            DabaoHelper.loadUserAvatar(context, friendHolder.avatar, userInfo);
        } else if (holder instanceof MemberHolder && object instanceof DBMember) {
            MemberHolder memberHolder = (MemberHolder) holder;
            DBMember member = (DBMember) object;
            DBUserInfo userInfo = member.getDbUserInfo();
            // Rows are only filled for members that carry user info. The company name is looked up
            // in CompanyStore by the member's company id, narrowed to int, and is blank when no
            // company is found.
            if (userInfo != null) {
                memberHolder.nameTv.setText(member.getName());
                DabaoHelper.loadUserAvatar(context, memberHolder.avatar, userInfo);
                DBCompany company = CompanyStore.getInstance().findCompany(member.getCompanyId().intValue());
                memberHolder.descTv.setText(company != null ? company.getName() : "");
            }
        }
    }

    /**
     * View types 1, 2 and 3 match the holder cases in onCreateViewHolder; any other item takes the
     * base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        Object object = getItem(position);
        if (object instanceof TextChat) {
            type = 1;
        } else if (object instanceof DBFriend) {
            type = 2;
        } else if (object instanceof DBMember) {
            type = 3;
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    /**
     * Any view type outside 1 to 3, including whatever the base class returns, gets a session
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new SessionHolder(inflate(parent, R.layout.item_session));
                break;
            case 2:
                holder = new FriendHolder(inflate(parent, R.layout.item_friend));
                break;
            case 3:
                holder = new MemberHolder(inflate(parent, R.layout.item_contant_expand));
                break;
            default:
                holder = new SessionHolder(inflate(parent, R.layout.item_session));
                break;
        }
        return holder;
    }

    /**
     * Session-style row for chat hits. Its fields mirror item_session, but only some are filled,
     * and the rest are hidden during binding.
     */
    private class SessionHolder extends RecyclerView.ViewHolder {
        NineImageView avatar;
        View updateDot;
        TextView nameTv;
        TextView remindTv;
        TextView contentTv;
        TextView dateTv;
        TextView countTv;
        ImageView muteIcon;

        private SessionHolder(View itemView) {
            super(itemView);

            avatar = (NineImageView) itemView.findViewById(R.id.item_session_iv);
            updateDot = itemView.findViewById(R.id.item_session_update);
            nameTv = (TextView) itemView.findViewById(R.id.item_session_name_tv);
            remindTv = (TextView) itemView.findViewById(R.id.item_session_remind_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_session_content_tv);
            dateTv = (TextView) itemView.findViewById(R.id.item_session_date_tv);
            countTv = (TextView) itemView.findViewById(R.id.item_session_count_tv);
            muteIcon = (ImageView) itemView.findViewById(R.id.item_session_mute_iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is fetched by adapter position at tap time, not captured at bind
                    // time, so the tap follows the row even after data is replaced or appended.
                    int position = getAdapterPosition();
                    Object object = getItem(position);
                    TextChat chat = null;
                    if (object instanceof TextChat) {
                        chat = (TextChat) object;
                    }

                    if (chat != null) {
                        // Single, group, XIAODU and nearby rooms open the chat screen with the
                        // room id, type, company id and the chat's own id. Notice rooms open the
                        // notice list, and ZHIYIN opens its own screen without a company id. Any
                        // other type does nothing.
                        int type = chat.getRoomType();
                        switch (type) {
                            case DBSession.ROOM_TYPE_SINGLE:// 单聊
                            case DBSession.ROOM_TYPE_GROUP:// 群聊
                            case DBSession.ROOM_TYPE_XIAODU:// 小度
                            case DBSession.ROOM_TYPE_NEAR:
                                NewChatActivity.startWithId(((Activity) context), chat.getRoomId(), chat.getRoomType(), chat.getCompanyId(), chat.getId());
                                break;
                            case DBSession.ROOM_TYPE_NOTICE://系统通知
                                NoticeActivity.start(((Activity) context));
                                break;
                            case DBSession.ROOM_TYPE_ZHIYIN: //智音
                                ZhiyinActivity.startWithId(((Activity) context), chat.getRoomId(), chat.getRoomType(), chat.getId());
                                break;
                        }
                    }
                }
            });
        }
    }

    private class FriendHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameTv;

        private FriendHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_friend_name_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = getItem(getAdapterPosition());
                    // The instanceof check covers a position holding another kind of item, in
                    // which case the tap is ignored.
                    DBFriend friend = object instanceof DBFriend ? (DBFriend) object : null;

                    if (friend != null) {
                        // The uid is narrowed to int for FriendDetailActivity, and the title uses
                        // the same name as the row.
                        FriendDetailActivity.start(((Activity) context), (int) friend.getUid(), DabaoHelper.getFriendName(friend));
                    }
                }
            });
        }
    }

    /**
     * Member row; its click listener sits on the inner expand layout rather than on the whole item
     * view.
     */
    private class MemberHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView avatar;
        TextView nameTv;
        TextView descTv;

        private MemberHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_expand_layout);
            avatar = (ImageView) itemView.findViewById(R.id.item_expand_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_expand_tv);
            descTv = (TextView) itemView.findViewById(R.id.item_expand_desc_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = getItem(getAdapterPosition());
                    DBMember member = object instanceof DBMember ? (DBMember) object : null;

                    if (member != null) {
                        // Opens the member page with the company id and uid both narrowed to int;
                        // the boolean and the trailing code are passed through as given.
                        MemberEditActivity.start((Activity) context, member.getCompanyId().intValue(), (int) member.getUid(),false, 206);
                    }
                }
            });
        }
    }
}
