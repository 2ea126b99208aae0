/*
 * Grid adapter for one page of face entries. Each cell shows an ImojiBean's image resource and its
 * name, which is a string resource id resolved through the context. Cells are forced to one fifth
 * of the activity width and 62dp high. The list is read by reference, so the owning fragment
 * refills it and then notifies the adapter.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface.imojipage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.ImojiBean;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;

public class ImojiAdapter extends BaseAdapter {
    private ArrayList<ImojiBean> imojis;
    private Context context;
    private int itemWidth;

    public ImojiAdapter(ArrayList<ImojiBean> data, Context context) {
        this.imojis = data;
        this.context = context;
        // 5列显示，获取每个item的宽度
        itemWidth = ScreenUtils.getActivityWidth(context) / 5;
    }

    @Override
    public int getCount() {
        return imojis == null ? 0 : imojis.size();
    }

    @Override
    public Object getItem(int position) {
        return imojis == null ? null : imojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImojiViewHolder holder;
        // The row is inflated and its image and name views are looked up only for a new view;
        // recycled views take them from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_imoji_page_adapter, null);
            holder = new ImojiViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imoji_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.imoji_name);

            convertView.setTag(holder);
        } else {
            holder = (ImojiViewHolder) convertView.getTag();
        }

        holder.imageView.setImageResource(imojis.get(position).mImojiImage);
        // mImojiName is a string resource id, so it is looked up through the context rather than
        // shown directly.
        holder.nameView.setText(context.getString(imojis.get(position).mImojiName));

        // Fresh layout params are set on each bind; the MATCH_PARENT values are overwritten at
        // once by the fixed cell width and the 62dp height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        params.width = itemWidth;
        params.height = ScreenUtils.dpToPx(62);
        convertView.setLayoutParams(params);

        return convertView;
    }

    class ImojiViewHolder {
        public ImageView imageView;
        public TextView nameView;
    }
}
