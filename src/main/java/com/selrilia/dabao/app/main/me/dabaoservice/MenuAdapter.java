/*
 * Adapts the shared MenuItem list for the service menu ListView. One selectable flag applies to
 * every row: when it is false, each row gets a 0.45-alpha mask and a transparent background, and
 * when true the mask is clear and a selector background is used. Rows are recycled through a
 * holder stored as the view's tag.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.MenuItem;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private ArrayList<MenuItem> items;
    private Context context;
    /**
     * Starts false, so the menu is dimmed until the presenter enables it.
     */
    private boolean selectable=false;
    public MenuAdapter(Context context, ArrayList<MenuItem> items){
        this.context=context;
        this.items=items;
    }

    public void setSelectable(boolean selectable) {
        this.selectable=selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, because items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // Views are inflated and looked up only on first use; reused views get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dabaoserve_layout, parent, false);
            holder = new MenuViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.menu_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
            holder.maskView=convertView.findViewById(R.id.zhezhao_view);
            holder.itemLayout=(FrameLayout)convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // All fields are set on every bind so a recycled row never shows another item's text, logo
        // or state.
        holder.nameView.setText(items.get(position).menuName);
        holder.logoView.setImageResource(items.get(position).menuLogo);
        // The same flag applies to all rows, so changing it needs notifyDataSetChanged to redraw
        // them.
        holder.maskView.setAlpha(selectable?0f:0.45f);
        holder.itemLayout.setBackgroundResource(selectable? R.drawable.bg_list_selector : R.color.colorTransparent);

        return convertView;
    }

    class MenuViewHolder{
        public ImageView logoView;
        public TextView nameView;
        public View maskView;
        public FrameLayout itemLayout;
    }
}
