/*
 * Binds team members from the base adapter's dataList into rows of a single layout, showing a
 * fixed server icon for members of type 2 and the user's avatar for the rest. Each holder creates
 * its click listener once, and that listener reports the clicked member to the itemClickListener
 * inherited from BaseListAdapter.
 */
package com.selrilia.dabao.app.main.contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.EllipsizeTextView;

import java.util.List;

public class MemberAdapter extends BaseListAdapter<DBMember> {
    private Activity activity;

    public MemberAdapter(Activity activity,List<DBMember> dataList) {
        super(dataList);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberHolder) {
            MemberHolder memberHolder = (MemberHolder) holder;
            // A null member binds nothing, so a recycled holder keeps the previous member's name
            // and icon.
            DBMember member = dataList.get(position);
            if (member != null) {
                // Type 2 members get the fixed server icon and never load an avatar.
                if (member.getType() == 2) {
                    memberHolder.name.setText(member.getName());
                    memberHolder.icon.setImageResource(R.mipmap.icon_reception_server);
                } else {
                    memberHolder.name.setText(member.getName());

                    // Without user info the icon is not loaded, so the previous image is cleared.
                    if(member.getDbUserInfo() != null){
                        DabaoHelper.loadUserAvatar(activity, memberHolder.icon, member.getDbUserInfo());
                    } else {
                        memberHolder.icon.setImageDrawable(null);
                    }

                }
            }
        }
    }

    /**
     * Delegates to the base class; onCreateViewHolder ignores viewType and always inflates the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(createItemView(parent, R.layout.team_added_robot_list_item));
    }

    /**
     * The views are looked up once per holder here; onBindViewHolder only changes the name and the
     * icon.
     */
    private class MemberHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView icon;
        EllipsizeTextView name;

        public MemberHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.add_team_robot_layout);
            icon = (ImageView) itemView.findViewById(R.id.iv_logo);
            name = (EllipsizeTextView) itemView.findViewById(R.id.tv_name);

            // The listener is attached once per holder. At click time it passes getAdapterPosition() both as the
            // position and as the index into dataList.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are skipped while the holder has no adapter position, as during a
                    // pending update or after its item is removed, because no index into dataList
                    // exists then.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
