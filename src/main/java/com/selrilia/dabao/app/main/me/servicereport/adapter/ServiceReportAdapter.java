/*
 * Lists rows built from two parallel int arrays, an image resource and a string resource per row,
 * and reports taps on a row's inner layout to an optional listener with that row's adapter
 * position.
 */
package com.selrilia.dabao.app.main.me.servicereport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;

public class ServiceReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private int[] icons,titles;

    public ServiceReportAdapter(Context context,int[] icons,int[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.service_report_list_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        // Row count comes from titles alone; null titles gives an empty list.
        return this.titles == null ? 0 : this.titles.length;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layout;
        ImageView icon;
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout)itemView.findViewById(R.id.item_layout);
            icon = (ImageView)itemView.findViewById(R.id.item_img);
            title = (TextView) itemView.findViewById(R.id.item_txt);
            // Only the inner item_layout takes taps, not the whole row view.
            layout.setOnClickListener(this);
        }

        public void bind(int position) {
            // Uses the same index into both arrays; an icons array shorter than titles throws
            // here.
            icon.setImageResource(icons[position]);
            title.setText(context.getString(titles[position]));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition gives the row's current position, which RecyclerView reports
                // as NO_POSITION (-1) while a layout change is pending.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
