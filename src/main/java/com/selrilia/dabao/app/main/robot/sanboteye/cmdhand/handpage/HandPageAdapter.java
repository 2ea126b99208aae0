/*
 * Shows each HandPageBean of a shared list as one grid cell whose label is the string resource
 * named by its cmdName. The adapter keeps the list reference it was given, so callers change that
 * list in place and then call notifyDataSetChanged; a null list shows as zero cells.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.handpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.HandPageBean;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 指令手划页面适配器
 */
public class HandPageAdapter extends BaseAdapter {

    private ArrayList<HandPageBean> pages;
    private Context context;

    public HandPageAdapter(ArrayList<HandPageBean> pages, Context context) {
        this.pages = pages;
        this.context = context;
        int width = ScreenUtils.getActivityWidth(context)/4;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid draws nothing instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages == null ? null : pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its TextView; a recycled row reuses the ViewHolder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_handpage_adapter, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.hand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(context.getString(pages.get(position).cmdName));
        return convertView;
    }
    class ViewHolder {
        public TextView label;

    }
}
