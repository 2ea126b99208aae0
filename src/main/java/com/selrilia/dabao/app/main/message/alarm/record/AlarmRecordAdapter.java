/*
 * Shows alarm record files in a RecyclerView list, each row with a picture or video icon chosen
 * from the file extension, a title from the alarm type and a formatted start time. Selection is
 * kept as a set of file ids rather than row positions. The check box listener adds and removes
 * ids, and onBindViewHolder reads the set back to set each box. setEditMode and clearSelection
 * redraw every row, and each check change is passed to the listener given to
 * setOnItemClickListener.
 */
package com.selrilia.dabao.app.main.message.alarm.record;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmRecordAdapter extends BaseListAdapter<AlarmFileInfo> {
    /**
     * File ids of checked rows; being a set, a file checked twice is stored once.
     */
    private Set<Long> selectedIds = new HashSet<>();
    /**
     * Reused output buffer for getSelectedIds, refilled on each call.
     */
    private List<Long> selectedIdList = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Receives check box changes, not row taps; it is set through setOnItemClickListener.
     */
    private OnItemClickListener checkChangeListener;

    public AlarmRecordAdapter(List<AlarmFileInfo> dataList) {
        super(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RtspItemViewHolder(createItemView(parent, R.layout.alarm_record_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RtspItemViewHolder h = (RtspItemViewHolder) holder;
        AlarmFileInfo info = dataList.get(position);
        // Check boxes appear only in edit mode, but their checked state is still set from the id
        // set in both modes.
        h.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        h.logoView.setImageResource(getFileIcon(info.getFileName()));
        String typeText = getAlarmTypeName(info.getAlarmType());
        // Types other than 1 to 3 give null, and the title is cleared.
        if (typeText != null) {
            h.titleView.setText(typeText);
        } else {
            h.titleView.setText("");
        }
        String timeString = CharUtils.formatTime(info.getStartTime());
        h.timeView.setText(timeString);
        h.checkBox.setChecked(selectedIds.contains(info.getFileId()));
    }

    /**
     * Despite the name, the listener set here is called from the check box handler, once per check
     * change.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.checkChangeListener = itemClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws so every bound row shows or hides its check box.
        notifyDataSetChanged();
    }

    /**
     * Picks the icon from the text after the last dot, ignoring case: "a.b.JPG" gives ".JPG" and
     * the picture icon, "clip.mp4" gives the video icon, and a null, empty or dotless name gives
     * the default icon. Any extension other than .jpg or .png counts as video.
     */
    public static int getFileIcon(String fileName) {
        int resId = R.mipmap.default_icon;
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            int index = fileName.lastIndexOf(".");
            String end = fileName.substring(index, fileName.length());
            if (".jpg".equalsIgnoreCase(end) || ".png".equalsIgnoreCase(end)) {
                resId = R.mipmap.icon_alarmrecord_picture;
            } else {
                resId = R.mipmap.icon_alarmrecord_video;
            }
        }
        return resId;
    }

    public String getAlarmTypeName(int alarmType) {
        String title = null;
        if (alarmType == 1) {
            title = context.getResources().getString(R.string.safe_house_hide_alarm);
        } else if (alarmType == 2) {
            title = context.getResources().getString(R.string.safe_house_intrude_alarm);
        } else if (alarmType == 3) {
            title = context.getResources().getString(R.string.safe_house_corss_boundary_alarm);
        }
        return title;
    }

    /**
     * Copies the set into the shared list and returns that same list, so each call overwrites what
     * an earlier caller holds; order follows HashSet iteration, not row order.
     */
    public List<Long> getSelectedIds() {
        selectedIdList.clear();
        for (Long id : selectedIds) {
            selectedIdList.add(id);
        }
        return selectedIdList;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Empties the selection and redraws, so every check box is shown unchecked again.
     */
    public void clearSelection() {
        if (selectedIds != null) {
            selectedIds.clear();
            notifyDataSetChanged();
        }
    }


    private class RtspItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView logoView;
        TextView titleView;
        TextView timeView;

        private RtspItemViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.mycheck);
            logoView = (ImageView) itemView.findViewById(R.id.item_logo);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            timeView = (TextView) itemView.findViewById(R.id.record_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(),
                                dataList.get(getAdapterPosition()));
                    }
                }
            });
            // Keeps the selected file ids in step with the check boxes
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The position is read when the change happens, so the id belongs to the row
                    // currently bound to this holder.
                    int position = getAdapterPosition();
                    AlarmFileInfo info = dataList.get(position);
                    if (b) {
                        selectedIds.add(info.getFileId());
                    } else {
                        selectedIds.remove(info.getFileId());
                    }
                    // Runs after the set is updated, so the listener sees the new selection count.
                    if (checkChangeListener != null) {
                        checkChangeListener.onItemClick(compoundButton, position, info);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AlarmFileInfo alarmRecord);

    }
}
