/*
 * Binds ReceptionReply items into rows that hold a description text and a delete icon. Tapping the
 * text opens the edit screen with the reply's text, seq and type, but only in delete mode and when
 * no item click listener is set. Tapping the icon reports the row to the OnDeleteListener set by
 * the owning screen. dataList, context and itemClickListener are inherited from BaseListAdapter.
 */
package com.selrilia.dabao.app.main.life.reception.addvoice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public class ReceptionVoiceAdapter extends BaseListAdapter<ReceptionReply> {
    private OnDeleteListener listener;
    private Boolean showDelete=false;

    public ReceptionVoiceAdapter(List<ReceptionReply> dataList, Boolean showDelete) {
        super(dataList);
        this.showDelete = showDelete;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
        ReceptionReply reply = dataList.get(position);
        replyViewHolder.descriptionText.setText(reply.getText());
        // The delete icon is only switched to VISIBLE here; otherwise the row layout's own
        // visibility applies.
        if (showDelete) {
            replyViewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReplyViewHolder(createItemView(parent, R.layout.reception_voice_list_item));
    }

    public interface OnDeleteListener {
        void onDeleteClick(View view, int position, ReceptionReply reply);
    }

    /**
     * Being an inner class, its click handlers read the adapter's dataList, listener and
     * showDelete at the moment of the click rather than when the row was bound.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        ImageView deleteButton;

        private ReplyViewHolder(View itemView) {
            super(itemView);
            descriptionText = (TextView) itemView.findViewById(R.id.description_text);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceptionReply reply = dataList.get(getAdapterPosition());
                    String text = reply.getText();
                    int seq = reply.getSeq();
                    int type = reply.getType();
                    // A registered item click listener suppresses this default jump to the editor,
                    // as does showDelete being false.
                    if (itemClickListener == null && showDelete) {
                        ReceptionEditVoiceActivity.start(context, true, text, seq, type);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored. The activity sets the listener in
                    // showReplies.
                    if (listener != null) {
                        listener.onDeleteClick(v, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
