/*
 * Binds the action row of MorePopupWindow: each MoreText becomes an item_more_text row whose text
 * is the item's string resource. A tap goes through the holder's click listener to the
 * itemClickListener inherited from BaseListAdapter, passing the adapter position and the item at
 * that position.
 */
package com.selrilia.dabao.manager.view.more;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.MoreText;

import java.util.List;

public class MoreTextAdapter extends BaseListAdapter<MoreText> {

    public MoreTextAdapter(List<MoreText> dataList) {
        super(dataList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreTextViewHolder textViewHolder = (MoreTextViewHolder) holder;
        MoreText item = dataList.get(position);
        textViewHolder.titleView.setText(item.getResId());
        // The first item hides its divider, so dividers appear only between neighbouring actions.
        textViewHolder.dividerView.setVisibility(position==0?View.GONE:View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreTextViewHolder(createItemView(parent, R.layout.item_more_text));
    }

    private class MoreTextViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View dividerView;

        private MoreTextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_more_text_tv);
            dividerView = itemView.findViewById(R.id.item_more_divider);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition is read at click time rather than at bind time, so
                        // the item passed matches the list after setData swaps its contents.
                        int pos = getAdapterPosition();
                        itemClickListener.onItemClick(v, pos, dataList.get(pos));
                    }
                }
            });
        }
    }
}
