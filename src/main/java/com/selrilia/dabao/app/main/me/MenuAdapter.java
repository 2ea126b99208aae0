/*
 * Supplies rows for an adapter view from a list of MenuItem entries. Each row is inflated from
 * item_mycenter_menu_item and shows the item's name as text and its logo as an image resource. The
 * list is kept by reference, so a caller that changes its contents and then calls
 * notifyDataSetChanged gets the new rows without a new adapter. MyCenterFragment drives its menu
 * list this way.
 */
package com.selrilia.dabao.app.main.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.MenuItem;

import java.util.ArrayList;

/**
 * 菜单适配器
 */
public class MenuAdapter extends BaseAdapter {

    private ArrayList<MenuItem> menuItems;
    private Context context;

    /**
     * 菜单适配器构造方法
     *
     * @param menuItems 菜单项列表
     * @param context   上下文
     */
    public MenuAdapter(ArrayList<MenuItem> menuItems, Context context) {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems == null ? null : menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder viewHolder;
        // A recycled row already carries its holder in the tag set below, so the lookups by id run
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycenter_menu_item, parent, false);
            viewHolder = new MenuViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.menu_name);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.menu_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(menuItems.get(position).menuName);
        viewHolder.logo.setImageResource(menuItems.get(position).menuLogo);
        return convertView;
    }

    /**
     *  菜单viewhodler
     */
    private class MenuViewHolder {
        public TextView name;
        public ImageView logo;
    }
}
