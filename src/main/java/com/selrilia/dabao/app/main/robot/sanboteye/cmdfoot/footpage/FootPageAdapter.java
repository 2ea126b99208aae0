/*
 * Supplies a grid with one text cell per FootPageBean, showing its cmdZnName. It reads from the
 * list passed in at construction, so changes the caller makes to that same list appear after
 * notifyDataSetChanged. Cells are inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.footpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.FootPageBean;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;

public class FootPageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FootPageBean> pages;

    public FootPageAdapter(ArrayList<FootPageBean> pages, Context context) {
        this.pages = pages;
        this.context = context;

        int totalWidth = ScreenUtils.getActivityWidth(this.context);
        int paddingLeft = totalWidth / 3;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the grid shows nothing instead of failing.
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
        // Inflating only when no recycled view is offered, and caching the TextView in the tag,
        // stops each bind from repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_footpage_adapter, parent, false);
            holder =new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.foot_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(pages.get(position).cmdZnName);
        return convertView;
    }

    /**
     * Holds the looked-up name label of one cell.
     */
    class ViewHolder {
        public TextView nameText;
    }
}
