/*
 * Feeds attendance or visitor rows to a list widget, one map of strings per row, with the row
 * layout and status wording picked by the type fixed at construction. setRecords swaps in a new
 * list and asks the list to redraw. getView then fills name, status and time from each map,
 * turning the numeric "status" string into display text through getStatusText. For type 1, a row
 * whose status reads as a missing punch shows "/" in place of the time.
 */
package com.selrilia.dabao.app.main.me.servicereport.attendance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.dabao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendanceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction. It picks both the inflated layout and the status mapping, and
     * getStatusText treats every value other than 1 with the visitor mapping.
     */
    private int type; // 1:员工考勤列表 2:访客列表
    /**
     * Starts empty and may later be set to null by setRecords, which is why getCount and getItem
     * guard against null.
     */
    private List<Map<String, String>> records = new ArrayList<>();


    public AttendanceAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Stores the caller's list reference as given, then notifies so the list widget calls getCount
     * and getView again.
     */
    public void setRecords(List<Map<String, String>> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows come back from this same adapter, and type never changes, so a reused
            // convertView always already has the matching layout.
            convertView = LayoutInflater.from(this.context).inflate((type == 1) ? R.layout.attendance_list_item : R.layout.visitors_list_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_name);
        TextView status = (TextView) convertView.findViewById(R.id.item_status);
        TextView time = (TextView) convertView.findViewById(R.id.item_time);
        switch (type) {
            case 1:
                Map<String, String> data = records.get(position);
                name.setText(data.get("name"));
                status.setText(this.getStatusText(data.get("status")));
                //添加没有上班打卡和没有下班打卡的情况
                String s = status.getText().toString().trim();
                if (context.getString(R.string.not_punch_in).equals(s) ||
                        context.getString(R.string.not_punch_out).equals(s)) {
                    time.setText("/");
                } else {
                    time.setText(data.get("time"));
                }
                break;
            case 2:
                // The employee name field is looked up only here, because only visitor rows show
                // "employee_name".
                TextView visitors = (TextView) convertView.findViewById(R.id.item_person);
                data = records.get(position);
                name.setText(data.get("name"));
                visitors.setText(data.get("employee_name"));
                status.setText(this.getStatusText(data.get("status")));
                time.setText(data.get("time"));
                break;
        }
        return convertView;
    }

    /**
     * @功能 获取考勤状态信息
     */
    private String getStatusText(String status) {
        String text = "";
        if (TextUtils.isEmpty(status)) {
            text = context.getString(R.string.data_error);
        } else {
            int intStatus = Integer.parseInt(status);
            if (type == 1) {
                switch (intStatus) {
                    case 1:
                        text = context.getString(R.string.late_punch_in);
                        break;
                    case 2:
                        text = context.getString(R.string.early_punch_out);
                        break;
                    case 3:
                        text = context.getString(R.string.not_punch_in);
                        break;
                    case 4:
                        text = context.getString(R.string.not_punch_out);
                        break;
                }
            } else {
                switch (intStatus) {
                    case 1:
                        text = context.getString(R.string.yes);
                        break;
                    case 0:
                    case 2:
                        text = context.getString(R.string.no);
                        break;
                }
            }
        }
        return text;
    }
}
