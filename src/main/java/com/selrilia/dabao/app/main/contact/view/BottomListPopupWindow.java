/*
 * Bottom-anchored list popup. The constructor inflates comm_bottom_popwindow at full width and
 * content height, and the base class then runs initViews and bindListeners to find the list, title
 * and cancel button. setItems builds a PopupAdapter on the first non-empty call and appends to it
 * on later calls. The adapter shows each item's text according to its runtime type and picks a
 * rounded background by row position. Tapping a row reports its position and the dismissOnClick
 * flag to the OnItemSelectedListener; the cancel button or a tap on the content view dismisses the
 * window.
 */
package com.selrilia.dabao.app.main.contact.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.EllipsizeTextView;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.CompanyAdmin;

import java.util.ArrayList;
import java.util.List;

public class BottomListPopupWindow<T> extends BasePopupWindow implements View.OnClickListener {

    /**
     * When null, row taps are ignored because the row click handler checks it first.
     */
    private OnItemSelectedListener listener;
    private ListView listView;
    private LinearLayout titleLayout;
    private EllipsizeTextView titleTv;
    private Button cancelButton;
    private boolean hasTitle = false;
    private Context context;
    private PopupAdapter adapter;
    /**
     * The popup does not dismiss itself on a row tap; this flag is only passed to the listener.
     */
    private boolean dismissOnClick = true;
    private List<Object> items = new ArrayList<>();

    public BottomListPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.comm_bottom_popwindow, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // context is assigned after super returns, so initViews and bindListeners, which run from
        // the super constructor, can't use it; it is set before any adapter is built.
        this.context = context;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.pop_window_list);
        titleLayout = (LinearLayout) findViewById(R.id.comm_popwindow_title_layout);
        titleTv = (EllipsizeTextView) findViewById(R.id.comm_popwindow_title_tv);
        cancelButton = (Button) findViewById(R.id.camp_pop_cancle);
        hasTitle = false;
    }

    public void show(View parent) {
        // The window is placed at the bottom of the screen with no offset; parent only supplies
        // the window to attach to.
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        // Null or empty lists are ignored, so this cannot be used to clear the popup.
        if (items == null || items.size() == 0) return;

        if (adapter == null) {
            // The first list is kept by reference, so later addItems calls append into the
            // caller's list: setItems(a) then setItems(b) leaves a holding its own items followed
            // by b's.
            adapter = new PopupAdapter(context, items);
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(items);
        }

    }

    @Override
    public void bindListeners() {
        cancelButton.setOnClickListener(this);
        // A tap anywhere on the content view that no child consumes dismisses the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomListPopupWindow.this.dismiss();
            }
        });
    }

    @Override
    public void initData() {

    }

    public interface OnItemSelectedListener {
        /**
         * pos is the row's adapter position, and dismissOnClick tells the listener whether to
         * close the popup itself.
         */
        public void onItemSelected(int pos, boolean dismissOnClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camp_pop_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Inner class: it reads the outer window's context, hasTitle, listener and dismissOnClick
     * directly.
     */
    private class PopupAdapter extends BaseAdapter {
        private List<Object> items;

        /**
         * Rows are inflated with the outer window's context field, not this parameter.
         */
        private PopupAdapter(Context context, List<Object> items) {
            this.items = items;
        }

        public void addItems(List<Object> items) {
            if (items != null) {
                if (this.items == null) this.items = new ArrayList<>();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Relies on items being non-null, which holds for every list setItems passes here.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is allocated on each call and is replaced by the stored one when a row
            // is recycled.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comm_bottom_popwindow_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.comm_popwindow_item_layout);
                holder.textView = (EllipsizeTextView) convertView.findViewById(R.id.comm_popwindow_item_txt);
                holder.divider = convertView.findViewById(R.id.pop_window_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Returns the empty row unchanged when there is nothing to show.
            if (items == null || items.isEmpty()) return convertView;
            // The text comes from the item's runtime type; an item of any other type leaves the
            // text view as it was, which on a recycled row is the earlier item's text.
            if (items.get(position) instanceof DBUserInfo) {
                String name = DabaoHelper.getAliasOrEmpty((DBUserInfo) items.get(position));
                holder.textView.setText(name);
            } else if (items.get(position) instanceof String) {
                holder.textView.setText((String) items.get(position));
            } else if (items.get(position) instanceof DBCompanyTeam) {
                holder.textView.setText(((DBCompanyTeam) items.get(position)).getName());
            } else if (items.get(position) instanceof CompanyAdmin) {
                holder.textView.setText(((CompanyAdmin) items.get(position)).getName());
            } else if (items.get(position) instanceof DBMember) {
                holder.textView.setText(((DBMember) items.get(position)).getName());
            }

            // With no title and 3 rows, row 0 gets top corners, row 1 plain white and row 2 bottom
            // corners; a lone row gets all four rounded. With a title, row 0 is plain white unless
            // it is also the last row.
            if (getCount() == 1 && !hasTitle) {
                holder.layout.setBackgroundResource(R.drawable.btn_radius_white);
            } else if (!hasTitle && position == 0) {
                holder.layout.setBackgroundResource(R.drawable.btn_top_radius_white);
            } else if (position == getCount() - 1) {
                holder.layout.setBackgroundResource(R.drawable.btn_bottom_radius_white);
            } else {
                holder.layout.setBackgroundResource(R.color.colorWhite);
            }
            Logger.logInfo("BottomListPopup", "position: " + position + "hasTitle: " + hasTitle + getCount());
            // position is captured per row and listener is read at click time, so a listener set
            // after showing still receives taps.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position, dismissOnClick);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            EllipsizeTextView textView;
            LinearLayout layout;
            View divider;
        }
    }

}
