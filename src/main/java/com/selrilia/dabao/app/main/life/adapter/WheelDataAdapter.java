/*
 * Renders WheelData entries in a wheel. Each entry's id is passed to setImage and its name to
 * setText on a WheelItem view, and convertView is reused when the list supplies one.
 */
package com.selrilia.dabao.app.main.life.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.dabao.app.main.life.util.WheelData;
import com.selrilia.dabao.app.main.life.view.WheelItem;

public class WheelDataAdapter extends WheelAdapter<WheelData> {
    private Context context;
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        if (null == convertView) {
            // A new view uses the stored context when it is set and falls back to the parent's
            // context otherwise.
            view = new WheelItem(context != null ? context : parent.getContext());
        } else {
            view = convertView;
        }
        WheelItem textView = (WheelItem) view;

        // position here is already the data index computed by WheelAdapter.getView, so items is
        // indexed directly.
        textView.setImage(items.get(position).getId());
        textView.setText(items.get(position).getName());
        return view;
    }
}
