/*
 * Backs an expandable list whose groups are one row per company followed by fixed footer groups,
 * with the children kept per group index in a map. setGroups has to be called first: its first
 * call copies the given groups into footerGroups and puts a friend list under the last index.
 * setCompanies then rebuilds the groups as company rows plus those footers and carries the last
 * group's children over. Group and child views reuse holders whose click listeners are moved to
 * the current position on every bind. A click on the first child of a company group opens team
 * management before the registered listener is called, and a group's right text opens team
 * editing.
 */
package com.selrilia.dabao.app.main.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.contact.team.model.TeamSettings;
import com.selrilia.dabao.app.main.contact.team.manager.TeamManagerActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.team.EditTeamActivity;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter<T> extends BaseExpandableListAdapter {
    public int level = 3;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so setCompanies clears and refills the list that
     * was passed to setGroups.
     */
    private List<TeamSettings> groups;
    /**
     * The company at index i matches group i; footer groups come after the companies and have no
     * entry here.
     */
    private List<DBCompany> companies;
    /**
     * Keyed by group position. The last key, groups.size() - 1, holds the friend list, and all
     * company groups share the one children list passed to setCompanies.
     */
    private Map<Integer, List<T>> childrenByGroup;
    /**
     * Snapshot of the groups from the first setGroups call. Later calls never change it, and
     * setCompanies appends it after the company rows.
     */
    private List<TeamSettings> footerGroups;
    private OnChildClickListener childClickListener;
    private OnChildLongClickListener childLongClickListener;


    public ContactsAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        childrenByGroup = new HashMap<>();
    }

    /**
     * An index past the end gives null; a negative index still reaches groups.get and throws.
     */
    public TeamSettings getGroupItem(int groupPosition) {
        return groups != null && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    public void setOnChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public void setOnChildLongClickListener(OnChildLongClickListener listener) {
        this.childLongClickListener = listener;
    }

    /**
     * Replaces the children of the last group; with an empty groups list the key becomes -1.
     */
    public void setFooterChildren(List<T> children) {
        if (childrenByGroup == null) {
            childrenByGroup = new HashMap<>();
        }
        childrenByGroup.put(groups.size() - 1, children);
        notifyDataSetChanged();
    }

    public void setGroups(List<TeamSettings> groups, List<T> children) {
        this.groups = groups;
        if (this.footerGroups == null) {
            footerGroups = new ArrayList<>();
            footerGroups.addAll(groups);
        }
        // With no children only the group list is swapped; existing map entries stay under their
        // old keys.
        if (children == null || children.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        // The element types choose the route. A friend list is stored under the last group. A
        // company list goes to setCompanies with null children, so the company groups report zero
        // children.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof DBFriend) {
                // Friends go under the last group, the friend-list footer.
                this.childrenByGroup.put(groups.size() - 1, children);
            } else if (children.get(i) instanceof DBCompany) {
                setCompanies((List<DBCompany>) children, null);
            }
        }
        notifyDataSetChanged();

    }

    public DBCompany getCompany(int groupPosition) {
        return companies != null && companies.size() > groupPosition ? companies.get(groupPosition) : null;
    }

    /**
     * Worked case: with two companies and one footer group, groups become company 0, company 1 and
     * the footer at index 2, and the friends saved from the old last index move to key 2.
     * Permission 1 marks a company row as selected, which shows its right text. footerGroups must
     * already exist from setGroups, since addAll throws on null.
     */
    public void setCompanies(List<DBCompany> companyList, List<T> children) {
        this.companies = companyList;

        // Read before the clear, because the clear drops the friend list and the new last index
        // can differ from the old one.
        List<T> ts = childrenByGroup.get(groups.size() - 1);

        groups.clear();
        childrenByGroup.clear();
        if (companyList != null) {
            for (int i = 0; i < companyList.size(); i++) {
                DBCompany dbCompany = companyList.get(i);
                TeamSettings teamSettings = new TeamSettings();
                teamSettings.setIndustry(dbCompany.getName());
                teamSettings.setSizeIndex(R.mipmap.contact_team_icon);
                teamSettings.setSelected(dbCompany.getPermission() == 1);
                groups.add(teamSettings);
                childrenByGroup.put(i, children);
            }
        }
        groups.addAll(footerGroups);
        childrenByGroup.put(groups.size() - 1, ts);
        notifyDataSetChanged();
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        List<T> children = childrenByGroup.get(groupPosition);
        return children != null && childPosition < children.size() ? children.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
     * The holder's listener is built with the positions of its first bind only; each bind later
     * calls setPosition to retarget it to the row now shown.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contant_friend, null);
            holder = new ChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_contacts_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_contacts_tv);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_contacts_layout);
            holder.clickListener = new ChildClickListener(groupPosition, childPosition);
            holder.layout.setOnClickListener(holder.clickListener);
            holder.layout.setOnLongClickListener(holder.clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        if (getChild(groupPosition, childPosition) != null) {
            // String children are the fixed entries of a company group: position 0 gets the
            // framework icon and every later position gets the merchant icon.
            if (getChild(groupPosition, childPosition) instanceof String) {
                holder.name.setText((String) getChild(groupPosition, childPosition));
                holder.icon.setImageResource(childPosition == 0 ? R.mipmap.contact_team_framework_icon : R.mipmap.contact_team_merchant_icon);
            } else if (getChild(groupPosition, childPosition) instanceof DBFriend) {
                DBFriend friend = (DBFriend) getChild(groupPosition, childPosition);
                DBUserInfo info = friend.getUserInfo();
                if (info == null) {
                    // A friend without user info returns early, so a recycled view keeps its old
                    // text and icon.
                    holder.clickListener.setPosition(groupPosition, childPosition);
                    return convertView;
                }
                String letter = friend.getLetter();
                // A non-empty remark takes precedence over the user's alias.
                holder.name.setText(TextUtils.isEmpty(friend.getRemark()) ? info.getAlias() : friend.getRemark());
                // A letter containing this string switches the icon to AccountUtil's resource for
                // the user type instead of the user's avatar.
                if (letter != null && letter.contains("机器人")) {
                    ImageLoader.loadResource(context, AccountUtil.getRobotIcon(info.getType()), holder.icon);
                } else {
                    DabaoHelper.loadUserAvatar(context, holder.icon, info);
                }
            }

            // Children of any other type only update the listener position and keep whatever the
            // recycled view showed.
            holder.clickListener.setPosition(groupPosition, childPosition);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groupPosition) != null ? childrenByGroup.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contant_group, null);
            holder = new GroupHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_contacts_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_contacts_tv);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_contacts_layout);
            holder.rightText = (TextView) convertView.findViewById(R.id.item_contact_right_tv);
            holder.listener = new GroupClickListener(groupPosition);
            holder.rightText.setOnClickListener(holder.listener);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        TeamSettings ts = getGroupItem(groupPosition);
        // Only a positive resource id sets the icon, so a group without one keeps the image from a
        // recycled view.
        if (ts.getSizeIndex() > 0) {
            holder.icon.setImageResource(ts.getSizeIndex());
        }
        // Selected groups, which are company rows with permission 1, show the right text that
        // leads to team editing.
        holder.rightText.setVisibility(ts.isSelected() ? View.VISIBLE : View.GONE);

        holder.name.setText(ts.getIndustry());
        holder.listener.setPosition(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 缓存类
     */
    private class GroupHolder {
        ImageView icon;

        TextView name;
        RelativeLayout layout;
        TextView rightText;

        ContactsAdapter<T>.GroupClickListener listener;


    }

    private class ChildHolder {
        ImageView icon;

        TextView name;
        RelativeLayout layout;

        ContactsAdapter<T>.ChildClickListener clickListener;
    }


    private class ChildClickListener implements View.OnClickListener, View.OnLongClickListener {
        int groupPosition;
        int childPosition;

        public ChildClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        public void setPosition(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View view) {

            // Only child 0 of a company group opens team management. Footer groups lie past
            // companies.size() and skip this step, but the external listener still runs for every
            // child.
            if (companies != null && groupPosition < companies.size() && childPosition == 0) {
                DBCompany company = companies.get(groupPosition);
                TeamManagerActivity.start(context, (int) company.getCompanyId());
            }

            if (childClickListener != null) {
                childClickListener.onChildClick(view, groupPosition, childPosition);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (childLongClickListener != null) {
                return childLongClickListener.onChildLongClick(view, groupPosition, childPosition);
            }
            return false;
        }
    }


    private class GroupClickListener implements View.OnClickListener {
        int groupPosition;

        public GroupClickListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public void setPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View view) {
            if (companies == null) {
                return;
            }
            // groupPosition indexes companies directly, matching the company rows at the front of
            // groups.
            DBCompany company = companies.get(groupPosition);
            EditTeamActivity.start(context, company, true);
        }
    }

    /**
     * Receives the group and child positions, not the child; the receiver resolves the child with
     * getChild.
     */
    public interface OnChildClickListener<T> {

        void onChildClick(View v, int groupPosition, int childPosition);
    }

    public interface OnChildLongClickListener<T> {
        boolean onChildLongClick(View v, int groupPosition, int childPosition);
    }


}
