/*
 * Feeds one list screen whose row layout and click behaviour are picked by a fixed mode value
 * given to the constructor: member search, member confirmation, plain string choice, department
 * choice, added robots, and multi-choice of friends or members. getView switches on mode, inflates
 * the matching layout once per recycled view and keeps its holder in the view's single tag, which
 * works because mode never changes after construction. Clicks are passed to the listener
 * interfaces at the end of the file. Selection state (selectedIndex, selectedString,
 * selectedFriends, selectedMembers) is only read while binding rows and is never changed here.
 * Callers update it through the setters and refresh the list.
 */
package com.selrilia.dabao.app.main.contact.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.contact.team.manager.edit.dept.DeptItem;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.EllipsizeTextView;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：通讯列表适配器
 */
public class SelectableContactAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items; //数据源
    private OnItemClickListener<T> itemClickListener; //item 点击事件接口
    private OnItemLongClickListener<T> longClickListener; //长按事件接口
    private OnItemSelectListener<T> selectListener; //选中事件接口
    /**
     * Fixed in the constructor and has no setter, so every recycled view carries the holder class
     * of the same case; a value outside -8..-1 matches no case, and getView returns convertView
     * unchanged.
     */
    private int mode; //显示模式
    /**
     * Compared with a department id in the department list mode (-5), not with a row position.
     */
    private int selectedIndex = 0;
    /**
     * Matched by equals against each row's string in modes -2 and -3; the setter turns null or
     * empty into "".
     */
    private String selectedString = "";

    /**
     * Membership here decides the checked icon in mode -4. The setter stores the caller's list
     * itself, so changes the caller makes show after the next refresh.
     */
    private ArrayList<DBFriend> selectedFriends = new ArrayList<>();
    /**
     * Same role as selectedFriends, for mode -6 and DBMember rows.
     */
    private ArrayList<DBMember> selectedMembers = new ArrayList<>();

    /**
     * The context is cast to Activity in addItem to hide the keyboard, so that path needs an
     * Activity.
     */
    public SelectableContactAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        items = new ArrayList<>();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    //设置选中下标
    public void setSelectedIndex(int index) {
        // Does not refresh the list; the new check mark appears only after the caller calls
        // notifyDataSetChanged.
        this.selectedIndex = index;
    }


    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.longClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> listener) {
        this.selectListener = listener;
    }

    /**
     * A null item is ignored. Only DBUserInfo items are checked for duplicates, by comparing
     * account strings. A repeat shows a toast, hides the keyboard and is not added; other item
     * types are always appended.
     */
    public void addItem(T friend) {
        if (friend != null) {
            for (T f : items) {
                if (f instanceof DBUserInfo && friend instanceof DBUserInfo) {
                    if (((DBUserInfo) f).getAccount().equals(((DBUserInfo) friend).getAccount())) {
                        ToastUtils.showToast(context, "已经添加，无需重复添加");
                        KeyboardUtils.hideKeyboard((Activity) context);
                        return;
                    }
                }
            }

            items.add(friend);
            KeyboardUtils.hideKeyboard((Activity) context);
            notifyDataSetChanged();
        }
    }

    public void setSelectedString(String string) {
        // Like setSelectedIndex, this does not refresh rows by itself.
        this.selectedString = string;
        if (TextUtils.isEmpty(string)) {
            this.selectedString = "";
        }
    }

    public void setSelectedFriends(ArrayList<DBFriend> friends) {
        // Keeps the passed list as is, so a null list here makes later row binding in mode -4 fail
        // on contains.
        this.selectedFriends = friends;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // A null list leaves the current rows as they are, unlike clear().
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        // Returns the adapter's own list, so changes made through it bypass notifyDataSetChanged.
        return items == null ? new ArrayList<T>() : items;
    }

    public void setSelectedMembers(ArrayList<DBMember> selectedMembers) {
        this.selectedMembers = selectedMembers;
        notifyDataSetChanged();
    }

    /**
     * Relies on the item's equals through contains and remove. Returns true only when a row was
     * removed and the list refreshed.
     */
    public boolean removeItem(T f) {
        if (f != null) {
            if (!items.isEmpty()) {
                if (items.contains(f)) {
                    items.remove(f);
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return items != null ? (position < items.size() ? items.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case -8: // 搜索成员
                MemberHolder memberHolder;
                // Each case checks only for a null convertView and no tag key, which holds because
                // every row in one adapter uses the same mode and layout.
                if (convertView == null) {
                    memberHolder = new MemberHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_search_member_item, parent, false);
                    memberHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    memberHolder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.tv_name);
                    memberHolder.joinButton=(Button) convertView.findViewById(R.id.tv_join_team);
                    // The click listener is created once per inflated view; the setPosition call
                    // below moves it to the row the recycled view now shows.
                    memberHolder.clickListener=new ItemClickListener(position);
                    memberHolder.joinButton.setOnClickListener(memberHolder.clickListener);
                    convertView.setTag(memberHolder);
                } else {
                    memberHolder = (MemberHolder) convertView.getTag();
                }
                memberHolder.clickListener.setPosition(position);

                if (getItem(position) != null) {
                    if (getItem(position) instanceof DBUserInfo) {
                        DBUserInfo userInfo = (DBUserInfo) getItem(position);
                        String memberName = userInfo.getAlias();
                        // Falls back to the account when the alias is null or empty, e.g. alias ""
                        // with account "abc" shows "abc".
                        memberName = TextUtils.isEmpty(memberName) ? userInfo.getAccount() : memberName;
                        memberHolder.nameText.setText(memberName);
                        DabaoHelper.loadUserAvatar(context,memberHolder.logo,userInfo);
                    }
                }
                break;
            case -7: // 确认成员
                ConfirmHolder confirmHolder;
                if (convertView == null) {
                    confirmHolder = new ConfirmHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_confirm_member_item, null);
                    confirmHolder.layout = (RelativeLayout) convertView.findViewById(R.id.confirm_member_item_layout);
                    confirmHolder.avatar = (ImageView) convertView.findViewById(R.id.team_confirm_avatar_icon);
                    confirmHolder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.team_confirm_name_tv);
                    confirmHolder.descText = (TextView) convertView.findViewById(R.id.team_confirm_desx_tv);
                    confirmHolder.rightIcon = (ImageView) convertView.findViewById(R.id.team_confirm_right_iv);
                    confirmHolder.clickListener = new ItemClickListener(position);
                    confirmHolder.layout.setOnClickListener(confirmHolder.clickListener);
                    convertView.setTag(confirmHolder);
                } else {
                    confirmHolder = (ConfirmHolder) convertView.getTag();
                }
                confirmHolder.clickListener.setPosition(position);// 设置当前下标，点击事件使用

                if (getItem(position) != null) {
                    if (getItem(position) instanceof DBFriend) {
                        DBFriend friend = (DBFriend) getItem(position);
                        if (friend != null) {
                            String remark = friend.getRemark();
                            DBUserInfo userInfo = friend.getUserInfo();
                            // Uses the friend's remark first, then the user's alias. If the remark
                            // is empty and there is no user info, the empty remark is kept.
                            remark = TextUtils.isEmpty(remark) ? (userInfo != null ? userInfo.getAlias() : remark) : remark;
                            confirmHolder.nameText.setText(remark);
                            DabaoHelper.loadUserAvatar(context, confirmHolder.avatar, userInfo);
                        }
                    } else if (getItem(position) instanceof DBMember) {
                        DBMember member = (DBMember) getItem(position);
                        if (member != null) {
                            String memberName = member.getName();
                            DBUserInfo userInfo = member.getDbUserInfo();
                            memberName = TextUtils.isEmpty(memberName) ? (userInfo != null ? userInfo.getAlias() : memberName) : memberName;
                            confirmHolder.nameText.setText(memberName);
                            DabaoHelper.loadUserAvatar(context, confirmHolder.avatar, userInfo);
                        }
                    } else if (getItem(position) instanceof DBUserInfo) {
                        DBUserInfo userInfo = (DBUserInfo) getItem(position);
                        String memberName = userInfo.getAlias();
                        memberName = TextUtils.isEmpty(memberName) ? userInfo.getAccount() : memberName;
                        confirmHolder.nameText.setText(memberName);
                        DabaoHelper.loadUserAvatar(context, confirmHolder.avatar, userInfo);
                    }

                    //名称通过校验且不超过4个字符时正常显示，否则标红并显示描述
                    if (InputValidator.isValid(confirmHolder.nameText.getText().toString().trim()) && confirmHolder.nameText.getText().toString().trim().length() <= 4) {
                        confirmHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_color));
                        confirmHolder.descText.setVisibility(View.GONE);
                    } else {
                        confirmHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_ff3030));
                        confirmHolder.descText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case -3:
            case -2: // 字符串列表
                StringHolder stringHolder;
                if (convertView == null) {
                    stringHolder = new StringHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_string_list_item, null);
                    stringHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    stringHolder.checkIcon = (ImageView) convertView.findViewById(R.id.team_item_check);
                    convertView.setTag(stringHolder);
                } else {
                    stringHolder = (StringHolder) convertView.getTag();
                }

                if (items != null && getItem(position) instanceof String) {
                    String department = (String) getItem(position);
                    stringHolder.nameText.setText(department);
                    // The check icon is INVISIBLE rather than GONE, so row text keeps its position
                    // whether or not it is checked.
                    stringHolder.checkIcon.setVisibility(selectedString != null && selectedString.equals(department) ?
                            View.VISIBLE : View.INVISIBLE);
                }
                break;
            case -5: // 部门列表
                StringHolder holder1;
                if (convertView == null) {
                    holder1 = new StringHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_string_list_item, null);
                    holder1.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.avatar = (ImageView) convertView.findViewById(R.id.team_item_avatar_icon);
                    holder1.checkIcon = (ImageView) convertView.findViewById(R.id.team_item_check);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (StringHolder) convertView.getTag();
                }

                if (items != null && getItem(position) instanceof DeptItem) {
                    DeptItem deptItem = (DeptItem) getItem(position);
                    holder1.nameText.setText(deptItem.getName());
                    // Department id 0 gets the team icon; any other id gets its icon from
                    // ContactHelper.
                    holder1.avatar.setImageResource(deptItem.getDepartmentId().longValue() == 0L ?
                            R.mipmap.contact_team_icon : ContactHelper.getDepartmentIcon(deptItem.getDepartmentId().intValue()));
                    holder1.avatar.setVisibility(View.VISIBLE);
                    // Example: with selectedIndex 3, only the row whose department id is 3 shows
                    // the check mark.
                    holder1.checkIcon.setVisibility(deptItem.getDepartmentId().intValue() == selectedIndex ?
                            View.VISIBLE:View.INVISIBLE);
                }
                break;
            case -1: // 已添加的机器人
                RobotHolder robotHolder;
                if (convertView == null) {
                    robotHolder = new RobotHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_added_robot_list_item, null);
                    robotHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    robotHolder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.tv_name);
                    robotHolder.layout = (RelativeLayout) convertView.findViewById(R.id.add_team_robot_layout);
                    // Robot rows react only to long clicks, and only through the long-click
                    // interface.
                    robotHolder.longClickListener = new ItemLongClickListener(position);
                    robotHolder.layout.setOnLongClickListener(robotHolder.longClickListener);
                    convertView.setTag(robotHolder);
                } else {
                    robotHolder = (RobotHolder) convertView.getTag();
                }
                robotHolder.longClickListener.setPosition(position);

                if (items != null && getItem(position) instanceof DBUserInfo) {
                    DBUserInfo userInfo = (DBUserInfo) items.get(position);
                    if (userInfo != null) {
                        // Unlike the other modes, only a null alias falls back to the account, so
                        // an empty alias shows as blank text.
                        String robotName = userInfo.getAlias() == null ? userInfo.getAccount() : userInfo.getAlias();
                        robotHolder.nameText.setText(robotName);
                        int accountType = userInfo.getAccountType();
                        if (robotHolder.logo != null) {
                            // Account type 2 gets a fixed server icon; every other type loads the
                            // user's avatar.
                            if (accountType != 2) {
                                DabaoHelper.loadUserAvatar(context,robotHolder.logo,userInfo);
                            } else {//根据type类型显示不同的item
                                robotHolder.logo.setImageResource(R.mipmap.icon_reception_server);
                            }
                        }
                    }
                }
                break;
            case -4: // 多选好友
                MultiChooseHolder multiHolder;
                if (convertView == null) {
                    multiHolder = new MultiChooseHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_mulit_choose_item, null);
                    multiHolder.selectLayout = (LinearLayout) convertView.findViewById(R.id.user_select_layout);
                    multiHolder.selectIcon = (ImageView) convertView.findViewById(R.id.team_item_select_icon);
                    multiHolder.avatarIcon = (ImageView) convertView.findViewById(R.id.team_item_avatar_icon);
                    multiHolder.nameText = (TextView) convertView.findViewById(R.id.team_item_name_tv);
                    multiHolder.clickListener = new SelectClickListener(position, multiHolder);
                    multiHolder.selectLayout.setOnClickListener(multiHolder.clickListener);
                    convertView.setTag(multiHolder);
                } else {
                    multiHolder = (MultiChooseHolder) convertView.getTag();
                }
                multiHolder.clickListener.setPosition(position);

                if (items != null && getItem(position) instanceof DBFriend) {
                    DBFriend friend = (DBFriend) items.get(position);
                    if (friend != null) {
                        String remark = friend.getRemark();
                        DBUserInfo userInfo = friend.getUserInfo();
                        remark = TextUtils.isEmpty(remark) ? (userInfo != null ? userInfo.getAlias() : remark) : remark;
                        multiHolder.nameText.setText(remark);
                        DabaoHelper.loadUserAvatar(context,multiHolder.avatarIcon,friend.getUserInfo());
                        // The icon reflects only whether the friend is in selectedFriends (found
                        // by equals); tapping in SelectClickListener changes the icon but not the
                        // list.
                        multiHolder.selectIcon.setImageResource(selectedFriends.contains(friend) ?
                                R.mipmap.item_selected : R.mipmap.item_unselected);
                    }
                }
                break;
            case -6: // 多选成员
                MultiChooseHolder holder2;
                if (convertView == null) {
                    holder2 = new MultiChooseHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.team_mulit_choose_item, null);
                    holder2.selectLayout = (LinearLayout) convertView.findViewById(R.id.user_select_layout);
                    holder2.selectIcon = (ImageView) convertView.findViewById(R.id.team_item_select_icon);
                    holder2.avatarIcon = (ImageView) convertView.findViewById(R.id.team_item_avatar_icon);
                    holder2.nameText = (TextView) convertView.findViewById(R.id.team_item_name_tv);
                    holder2.clickListener = new SelectClickListener(position, holder2);
                    holder2.selectLayout.setOnClickListener(holder2.clickListener);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (MultiChooseHolder) convertView.getTag();
                }

                holder2.clickListener.setPosition(position);

                if (items != null && getItem(position) instanceof DBMember) {
                    DBMember member = (DBMember) items.get(position);
                    if (member != null) {
                        holder2.nameText.setText(member.getName());
                        DabaoHelper.loadUserAvatar(context,holder2.avatarIcon,member.getDbUserInfo());
                        // Same rule as the friend list above, using selectedMembers.
                        holder2.selectIcon.setImageResource(selectedMembers.contains(member) ?
                                R.mipmap.item_selected : R.mipmap.item_unselected);
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * 成员长按事件监听器
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position;

        public ItemLongClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false without a listener or for a non-DBUserInfo row, so the long click is
            // not consumed; otherwise the listener's result decides it.
            if (longClickListener != null) {
                if (getItem(position) instanceof DBUserInfo) {
                    DBUserInfo userInfo = (DBUserInfo) getItem(position);
                    // The listener gets the account type instead of the item, so it must call
                    // getItem(position) itself when it needs the row.
                    return longClickListener.onItemLongClick(v, position, userInfo == null ? 0 : userInfo.getAccountType());
                }
            }
            return false;
        }
    }

    /**
     * 成员点击事件监听器
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The item may be null if the list shrank after the row was bound, since getItem
                // returns null past the end.
                itemClickListener.onItemClick(v, position, getItem(position));
            }
        }
    }

    /**
     * 成员选择事件监听器
     */
    private class SelectClickListener implements View.OnClickListener {
        private int position;
        private MultiChooseHolder holder;
        /**
         * Kept between clicks; when the row is neither a DBFriend nor a DBMember, the previous
         * value is reported again.
         */
        private boolean selected;

        public SelectClickListener(int position, MultiChooseHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of current membership, e.g. a friend not in
            // selectedFriends gives selected true. The list itself is left as it is; the select
            // listener is expected to add or remove the item so that rebinding keeps the icon.
            if (getItem(position) instanceof DBFriend) {
                DBFriend friend = (DBFriend) getItem(position);
                selected = !selectedFriends.contains(friend);
            } else if (getItem(position) instanceof DBMember) {
                DBMember member = (DBMember) getItem(position);
                selected = !selectedMembers.contains(member);
            }

            // Updates the icon right away, without waiting for a refresh of the list.
            holder.selectIcon.setImageResource(selected ? R.mipmap.item_selected : R.mipmap.item_unselected);

            if (selectListener != null) {
                selectListener.onItemSelect(v, position, getItem(position), selected);
            }
        }
    }


    private class MemberHolder {
        EllipsizeTextView nameText;
        ImageView logo;
        Button joinButton;
        ItemClickListener clickListener;
    }


    private class ConfirmHolder {
        EllipsizeTextView nameText;
        TextView descText;
        ImageView avatar;
        ImageView rightIcon;
        RelativeLayout layout;
        ItemClickListener clickListener;
    }

    private class RobotHolder {
        EllipsizeTextView nameText;
        RelativeLayout layout;
        ImageView logo;
        ItemLongClickListener longClickListener;
    }

    private class MultiChooseHolder {
        TextView nameText;
        ImageView selectIcon;
        ImageView avatarIcon;
        LinearLayout selectLayout;
        SelectClickListener clickListener;
    }

    private class StringHolder {
        TextView nameText;
        ImageView checkIcon;
        ImageView avatar;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T t);
    }

    public interface OnItemLongClickListener<T> {
        /**
         * Unlike the other two interfaces, it passes the row's account type, and its return value
         * decides whether the long click is consumed.
         */
        boolean onItemLongClick(View view, int position, int accountType);
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(View view, int position, T t, boolean selected);
    }
}
