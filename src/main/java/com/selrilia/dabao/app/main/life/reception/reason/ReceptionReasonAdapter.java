/*
 * RecyclerView adapter for the flat list the presenter builds, in which each ReceptionMap is
 * either a section title or a selectable reason. getItemViewType picks the layout from getIsTitle,
 * both holder types show the item's description, and only reason rows get a click handler. That
 * handler passes the clicked item to the registered OnReasonSelectedListener.
 */
package com.selrilia.dabao.app.main.life.reception.reason;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.veldevel.net.ReceptionMap;

import java.util.List;

public class ReceptionReasonAdapter extends BaseListAdapter<ReceptionMap> {

    private Boolean isRefuse = false;

    public ReceptionReasonAdapter (List<ReceptionMap> mapList ,  Boolean flag){
        super(mapList);
        isRefuse = flag;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Title rows and reason rows both display getDescription; only the target TextView
            // differs.
            String text = dataList.get(position).getDescription();
            itemViewHolder.descriptionText.setText(text);
        }else if(holder instanceof TitleViewHolder){
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            String text = dataList.get(position).getDescription();
            titleViewHolder.titleText.setText(text);
        }
    }


    public void setListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    private OnReasonSelectedListener listener;

    @Override
    public int getItemViewType(int position) {
        // 0 means title and 1 means reason. onCreateViewHolder relies on these same two values to
        // choose the layout and holder.
        return dataList.get(position).getIsTitle() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 类似ListView的getView
        return viewType == 0 ? new TitleViewHolder(createItemView(parent, R.layout.reception_title_item)) :
                new ItemViewHolder(createItemView(parent, R.layout.reception_reason_item_list));
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView descriptionText;

        private ItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.description);
            descriptionText = (TextView) itemView.findViewById(R.id.description_text);
            // The click handler is on the description container, not the whole row. It looks up
            // the item by getAdapterPosition at click time, so it follows the data after setData
            // replaces it.
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener, taps are ignored; the activity sets one right after
                    // creating the adapter.
                    if (listener != null) {
                        listener.onReasonSelected(dataList.get(getAdapterPosition()));
                    }

                }

            });
        }

    }

    /**
     * Title holders get no click handler, so section headers can never reach onReasonSelected.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        private TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.description_title);
        }
    }

    public interface OnReasonSelectedListener {
        void onReasonSelected(ReceptionMap map);
    }

}
