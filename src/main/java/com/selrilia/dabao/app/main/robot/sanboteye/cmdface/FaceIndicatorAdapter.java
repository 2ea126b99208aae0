/*
 * Grid adapter that draws one dot per IndicatorBean, using the chosen or unchosen drawable
 * according to its isSelected flag. It reads the list it was given by reference, so the owner
 * changes the list and then calls notifyDataSetChanged to redraw the dots.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.IndicatorBean;

import java.util.ArrayList;

public class FaceIndicatorAdapter extends BaseAdapter {
    private ArrayList<IndicatorBean> indicators;
    private Context context;

    public FaceIndicatorAdapter(ArrayList<IndicatorBean> data, Context context) {
        this.indicators = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return indicators == null ? 0 : indicators.size();
    }

    @Override
    public Object getItem(int position) {
        return indicators == null ? null : indicators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndicatorViewHolder holder;
        // Inflates a dot view and tags it with a holder only the first time; recycled views reuse
        // the cached child view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_imoji_indicator_adapter, null);
            holder = new IndicatorViewHolder();
            holder.indicatorView = convertView.findViewById(R.id.indicator_id);
            convertView.setTag(holder);
        } else {
            holder = (IndicatorViewHolder) convertView.getTag();
        }

        // Sets the background on every bind, because a recycled view may still show the state of
        // another position.
        holder.indicatorView.setBackgroundResource(indicators.get(position).isSelected ? R
                .drawable.shape_viewpager_choose_dot : R.drawable.shape_viewpager_unchoose_dot);

        return convertView;
    }

    class IndicatorViewHolder {
        public View indicatorView;
    }
}
