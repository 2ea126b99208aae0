/*
 * Shows one ListView of department teams, robots and members, and opens a new screen when a team
 * or member row is tapped. getItemViewType puts each row into one of three view types:
 * DBCompanyTeam, CompanyRobot, or anything else, which is bound only when it is a DBMember.
 * getView inflates a layout per type and keeps a holder under a tag id that belongs to that type,
 * so recycled views are reused only for rows of the same kind. The groupId and adminMode stored on
 * the adapter are read when a row is clicked, not when it is drawn, so a refresh is not needed for
 * clicks to see new values.
 */
package com.selrilia.dabao.app.main.contact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.group.TeamGroupActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.EllipsizeTextView;
import com.veldevel.net.CompanyRobot;

import java.util.ArrayList;
import java.util.List;

public class MixedContactAdapter<T> extends BaseAdapter {
    private Activity activity;
    private List<T> items;
    private List<T> companyTeams;
    private List<T> pendingItems;
    /**
     * Stays -1 until setItems(list, groupId) or appendItems stores a value; it is passed to
     * TeamGroupActivity and MemberEditActivity when a row is clicked.
     */
    private int groupId = -1;
    /**
     * Only forwarded to TeamGroupActivity on a team click; no row layout depends on it, yet
     * setAdminMode still refreshes the list.
     */
    private boolean adminMode = false;

    public MixedContactAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        companyTeams = new ArrayList<>();
        pendingItems = new ArrayList<>();
    }

    /**
     * Replaces the rows by clearing the adapter's own list and copying the given elements into it,
     * so the caller's list is not kept; groupId keeps its previous value.
     */
    public void setItems(List<T> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Same replacement as setItems(List) but also records the groupId that later row clicks pass
     * on.
     */
    public void setItems(List<T> items, int groupId) {
        this.groupId = groupId;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Teams are also collected in companyTeams, but only when the current
     * first row is a DBCompanyTeam; on an empty adapter getItem(0) returns null, so the first
     * batch never goes there.
     */
    public void appendItems(List<T> items, int groupId) {
        if (items != null) {
            this.groupId = groupId;
            if (getItem(0) instanceof DBCompanyTeam) {
                companyTeams.addAll(items);
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end gives null instead of throwing, so the instanceof checks
        // in getView and the click listeners simply come out false.
        return items != null ? (position < items.size() ? items.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a DBCompanyTeam gives 1, a CompanyRobot gives 0, and a DBMember, any other
        // object or a null item gives 2.
        return getItem(position) instanceof DBCompanyTeam ? 1 :
                (getItem(position) instanceof CompanyRobot ? 0 : 2);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (0, 1 and 2), because
        // ListView keeps one recycle pool per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RobotHolder holder;
        switch (type) {
            case 0:
                // A recycled view with no holder under this type's tag was built for another row
                // type, so a new layout is inflated. Member rows use the same layout file but tag
                // type_member, so a robot view is never rebound as a member.
                if (convertView == null || convertView.getTag(R.id.type_robot) == null) {
                    holder = new RobotHolder();
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.team_added_robot_list_item, null);
                    holder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.tv_name);
                    holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    convertView.setTag(R.id.type_robot, holder);
                } else {
                    holder = (RobotHolder) convertView.getTag(R.id.type_robot);
                }
                if (getItem(position) instanceof CompanyRobot) {
                    CompanyRobot robot = (CompanyRobot) getItem(position);
                    ImageLoader.loadResource(activity, R.mipmap.d_robot_icon, holder.logo);
                    holder.nameText.setText(String.valueOf(robot.getDevUid()));
                }
                break;
            case 1:
                final TeamHolder teamHolder;
                if (convertView == null || convertView.getTag(R.id.type_group) == null) {
                    teamHolder = new TeamHolder();
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.team_department_list_item, null);
                    teamHolder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.tv_name);
                    teamHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    teamHolder.layout = (RelativeLayout) convertView.findViewById(R.id.add_team_robot_layout);
                    // The listener is created once per inflated view; the setPosition call after
                    // binding moves it to whatever row the recycled view now shows.
                    teamHolder.clickListener = new TeamClickListener(position);
                    teamHolder.layout.setOnClickListener(teamHolder.clickListener);
                    convertView.setTag(R.id.type_group, teamHolder);
                } else {
                    teamHolder = (TeamHolder) convertView.getTag(R.id.type_group);
                }

                if (getItem(position) instanceof DBCompanyTeam) {
                    DBCompanyTeam team = (DBCompanyTeam) getItem(position);
                    String teamName = team == null ? "" : team.getName();
                    teamHolder.nameText.setText(teamName);
                    // The name falls back to "" for a null team, but the icon is chosen from the
                    // department id through ContactHelper.
                    teamHolder.logo.setImageResource(ContactHelper.getDepartmentIcon(team.getDepartmentId().intValue()));
                }
                teamHolder.clickListener.setPosition(position);
                break;
            case 2:
                final MemberHolder memberHolder;
                if (convertView == null || convertView.getTag(R.id.type_member) == null) {
                    memberHolder = new MemberHolder();
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.team_added_robot_list_item, null);
                    memberHolder.nameText = (EllipsizeTextView) convertView.findViewById(R.id.tv_name);
                    memberHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    memberHolder.adminText = (TextView) convertView.findViewById(R.id.is_admin_tv);
                    memberHolder.layout = (RelativeLayout) convertView.findViewById(R.id.add_team_robot_layout);
                    memberHolder.clickListener = new MemberClickListener(position);
                    memberHolder.layout.setOnClickListener(memberHolder.clickListener);
                    convertView.setTag(R.id.type_member, memberHolder);
                } else {
                    memberHolder = (MemberHolder) convertView.getTag(R.id.type_member);
                }

                if (getItem(position) instanceof DBMember) {
                    DBMember member = (DBMember) getItem(position);
                    // The admin label is hidden on every member row, whatever adminMode is.
                    memberHolder.adminText.setVisibility(View.GONE);

                    String memberName = member.getName();
                    memberHolder.nameText.setText(memberName);
                    DabaoHelper.loadUserAvatar(activity,memberHolder.logo,member.getDbUserInfo());
                }
                // Keeps the recycled view's click listener pointing at this row, as with teams.
                memberHolder.clickListener.setPosition(position);
                break;
            default:
                convertView = null;
                break;
        }
        return convertView;
    }

    private class TeamClickListener implements View.OnClickListener {
        private int position;

        public TeamClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The team is read again when clicked, so the department id, name, groupId and
            // adminMode are current at tap time.
            if (getItem(position) instanceof DBCompanyTeam) {
                TeamGroupActivity.start(activity,
                        ((DBCompanyTeam) getItem(position)).getDepartmentId().intValue(),
                        ((DBCompanyTeam) getItem(position)).getName(),
                        groupId, adminMode);
            }
        }
    }

    private class MemberClickListener implements View.OnClickListener {
        private int position;

        public MemberClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (getItem(position) instanceof DBMember) {
                DBMember member = (DBMember) getItem(position);
                DBUserInfo userInfo = member.getDbUserInfo();
                if (userInfo != null) {
                    String type = userInfo.getType();
                    // Opens a single-room chat when the user type passes AccountUtil.isTypeD or
                    // the account string is exactly 32 characters long; the return skips the edit
                    // screen.
                    if (userInfo != null && type != null && (AccountUtil.isTypeD(type)|| (userInfo.getAccount().length() == 32))) {
                        NewChatActivity.start(activity,userInfo.getId().intValue(),DBSession.ROOM_TYPE_SINGLE,member.getCompanyId().intValue());
                        return;
                    }
                }

                // Reached for a null user info, a null type, or when neither chat condition holds;
                // opens the member edit screen with the member uid narrowed to int.
                MemberEditActivity.start(activity, groupId, (int) member.getUid(), false, 206);
            }
        }
    }
    private class TeamHolder {
        EllipsizeTextView nameText;
        ImageView logo;
        RelativeLayout layout;
        TeamClickListener clickListener;
    }

    private class MemberHolder {
        EllipsizeTextView nameText;
        ImageView logo;
        TextView adminText;
        RelativeLayout layout;
        MemberClickListener clickListener;
    }

    private class RobotHolder {
        EllipsizeTextView nameText;
        ImageView logo;
    }
}
