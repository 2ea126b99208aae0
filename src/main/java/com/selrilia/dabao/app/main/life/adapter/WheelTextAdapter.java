/*
 * Renders any item type as text in a wheel, creating a WheelItem for each new row and reusing
 * convertView otherwise.
 */
package com.selrilia.dabao.app.main.life.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.dabao.app.main.life.view.WheelItem;

public class WheelTextAdapter<T> extends WheelAdapter<T> {
    private Context context;
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        if (null == convertView) {
            view = new WheelItem(parent.getContext());
        } else {
            view = convertView;
        }
        WheelItem textView = (WheelItem) view;
        // position is already a data index, so the modulo inside getItem leaves it unchanged.
        T object = getItem(position);
        // CharSequence items are passed to setText as they are; any other object is converted with
        // toString().
        if (object instanceof CharSequence) {
            textView.setText((CharSequence) object);
        } else {
            textView.setText(object.toString());
        }
        return view;
    }


}
