/*
 * Lists DBUserInfo devices in a RecyclerView. Each row shows an icon chosen from the device type.
 * The name comes from the company member that matches the device id in CompanyStore for companyId,
 * with the device alias used when no member matches. A check mark appears on the row whose id
 * equals selectedId. Row clicks and long clicks are forwarded to a DeviceClickListener as adapter
 * positions. companyId and selectedId should be set before binding, because each bind reads them.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.util.AccountUtil;
import com.veldevel.lib.view.CircleImageView;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    private List<DBUserInfo> devices;
    private Context context;

    /**
     * Controls whether the divider is visible on every row.
     */
    private boolean showDivider = true;

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * -1 means no selection, as long as no device has id -1.
     */
    private int selectedId = -1;

    /**
     * Never reassigned in this class, so rows always use the list layout rather than the circle
     * layout.
     */
    private boolean useListLayout = true;

    private CompanyStore memberManager;
    /**
     * Used only for member lookups. It stays 0 until setCompanyId is called.
     */
    private long companyId;

    public DeviceListAdapter(Context context, List<DBUserInfo> devices, boolean showDivider) {
        this.context = context;
        this.devices = devices;
        this.showDivider = showDivider;
        // CompanyStore is a shared singleton, fetched once here and again in onBindViewHolder if
        // it is still missing.
        if (memberManager == null) {
            memberManager = CompanyStore.getInstance();
        }
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    private DeviceClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(useListLayout ? R.layout.activity_device_adapter : R.layout.activity_circle_device_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single view type.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against holders of any other type.
        if (holder != null && holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            deviceHolder.avatarView.setImageResource(AccountUtil.getRobotIcon(devices.get(position).getType()));

            long uid = devices.get(position).getId();
            if(memberManager==null){
                memberManager=CompanyStore.getInstance();
            }
            // Both ids are narrowed to int to match the lookup. A null result means the device is
            // not a member of this company.
            DBMember member=memberManager.findMemberByUid((int)companyId,(int)uid);
            if(member!=null){
                deviceHolder.nameView.setText(member.getName());
            }else {
                // Falls back to the device's alias when no member record is found.
                String name = devices.get(position).getAlias();
                if (TextUtils.isEmpty(name))
                    name = devices.get(position).getAlias();
                deviceHolder.nameView.setText(name);
            }
            // The check mark is INVISIBLE rather than GONE, so rows keep the same layout whether
            // or not they are checked.
            deviceHolder.checkImage.setVisibility(selectedId == devices.get(position).getId() ? View.VISIBLE : View.INVISIBLE);

            deviceHolder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null device list shows an empty list.
        return devices == null ? 0 : devices.size();
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;

        public TextView nameView;

        public View dividerView;

        public ImageView checkImage;

        public RelativeLayout itemLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.imageview_id);
            nameView = (TextView) itemView.findViewById(R.id.device_name);
            dividerView = itemView.findViewById(R.id.divide_line);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            // The listener is read at click time, so setListener also works for holders created
            // earlier. getAdapterPosition reports the row's current position.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeviceClick(getAdapterPosition());
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener, false is returned so the long click is not consumed.
                    if (listener == null)
                        return false;
                    listener.onItemLongClick(getAdapterPosition());
                    return true;
                }
            });
        }
    }

    public DBUserInfo getDevice(int position) {
        // Returns null only when the list is null. An out-of-range position throws from List.get.
        return devices == null ? null : devices.get(position);
    }

    public interface DeviceClickListener {
        public void onDeviceClick(int position);

        public void onItemLongClick(int position);
    }
}
