/*
 * Supplies the cells of the module grid from a list of MenuItem entries. Each cell is inflated
 * from item_mycenter_module_item and filled through the menu_name and menu_logo ids. Like the menu
 * adapter, it reads the caller's list by reference. MyCenterFragment therefore refills that list
 * and calls notifyDataSetChanged rather than building a new adapter.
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
 * 模块适配器
 */
public class ModuleAdapter extends BaseAdapter {

    private ArrayList<MenuItem> moduleItems;
    private Context context;

    /**
     * 模块适配器构造方法
     *
     * @param moduleItems 模块项列表
     * @param context     上下文
     */
    public ModuleAdapter(ArrayList<MenuItem> moduleItems, Context context) {
        this.moduleItems = moduleItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        return moduleItems == null ? 0 : moduleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return moduleItems == null ? null : moduleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh cell. A recycled cell brings its
        // holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycenter_module_item, parent, false);
            viewHolder = new ModuleViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.menu_name);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.menu_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ModuleViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(moduleItems.get(position).menuName);
        viewHolder.logo.setImageResource(moduleItems.get(position).isEnable ? moduleItems.get(position).menuLogo : moduleItems.get(position).menuLogo);
        return convertView;
    }

    /**
     * 模块viewholder
     */
    private class ModuleViewHolder {
        public TextView name;
        public ImageView logo;
    }
}
