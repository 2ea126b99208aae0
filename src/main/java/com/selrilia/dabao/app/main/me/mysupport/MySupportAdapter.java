/*
 * Binds support menu items to rows that show the item's name and an optional right arrow, reusing
 * inflated rows through a ViewHolder kept in each row's tag.
 */
package com.selrilia.dabao.app.main.me.mysupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.MySupportMenuItem;

import java.util.ArrayList;

public class MySupportAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MySupportMenuItem> items;
    /**
     * The arrow is visible by default. When hidden it is set INVISIBLE rather than GONE, so it
     * still takes up its space.
     */
    private boolean showArrow = true;

    public MySupportAdapter(Context context, ArrayList<MySupportMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks getView for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_mysupport_adapter, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_module_name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.rightarrow_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).menuName);
        holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
    }
}
