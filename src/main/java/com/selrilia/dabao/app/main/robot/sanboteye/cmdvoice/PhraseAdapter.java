/*
 * Feeds a RecyclerView list that mixes phrase entries with a marker string, drawing each phrase as
 * "title：content" and the marker as an add/edit button row. getItemViewType picks a row kind from
 * the item's class and prefix, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Taps, long presses and button clicks are forwarded, with the holder's
 * adapter position, to the single PhraseActionListener set through setListener; with no listener
 * set they are dropped.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.RobotSmsBean;

import java.util.ArrayList;

public class PhraseAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so a caller that changes this list and then calls notifyDataSetChanged
     * updates the rows without making a new adapter.
     */
    private ArrayList<Object> items;
    private Context context;
    private PhraseActionListener listener;
    /**
     * Read when a phrase row is created, to choose its layout, and again on every bind, to decide
     * whether the divider shows.
     */
    private boolean maxLayout = false;

    public PhraseAdapter(ArrayList<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Phrase rows get their text and divider; the button row reads "add" when the marker is
        // the only item and "edit" otherwise.
        if (holder != null && holder instanceof PhraseHolder) {
            PhraseHolder phraseHolder = (PhraseHolder) holder;
            // Any item that is not an "addbtn:" string gets view type 1 and is cast here, so such
            // items must be RobotSmsBean.
            RobotSmsBean bean = (RobotSmsBean) items.get(position);
            phraseHolder.phraseText.setText(bean.getTitle() + "：" + bean.getContent());
            // The divider shows only in the max layout and never on the last row; with two phrases
            // and the marker at position 2, both phrases get a divider.
            phraseHolder.dividerLine.setVisibility(position == items.size()-1 || !maxLayout ? View.INVISIBLE : View.VISIBLE);
        } else if (holder != null && holder instanceof QuickEditHolder) {
            ((QuickEditHolder) holder).editButton.setText(context.getString(getItemCount() == 1 ? R.string.add : R.string.btn_edit));
        }
    }

    public void setListener(PhraseActionListener listener) {
        this.listener = listener;
    }

    public void setMaxLayout(boolean maxLayout) {
        this.maxLayout = maxLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // Strings starting with "addbtn:" map to 2 and everything else to 1, which
        // onCreateViewHolder sends to its default branch.
        Object item = items.get(position);
        int result = 1;
        if (item instanceof String) {
            String addBtn = (String) item;
            if (addBtn.startsWith("addbtn:")) {
                result = 2;
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            default:
                // The layout is fixed when the holder is inflated, so changing maxLayout later
                // only affects holders created afterwards.
                result = new PhraseHolder(LayoutInflater.from(context).inflate(maxLayout ? R.layout.item_quick_phrase_max : R.layout.item_quick_phrase, parent, false));
                break;
            case 2:
                result = new QuickEditHolder(LayoutInflater.from(context).inflate(R.layout.item_btn_quickedit, parent, false));
                break;
        }
        return result;
    }

    //快捷短语
    private class PhraseHolder extends RecyclerView.ViewHolder {
        public TextView phraseText;
        public RelativeLayout itemLayout;
        public View dividerLine;

        public PhraseHolder(View itemView) {
            super(itemView);
            phraseText = (TextView) itemView.findViewById(R.id.phrase_text);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_quick);
            dividerLine = itemView.findViewById(R.id.devider_line);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // list is changing, so the listener must handle a negative position.
                        listener.onPhraseClick(getAdapterPosition());
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true only when a listener exists consumes the long press;
                    // otherwise the event is left unhandled.
                    boolean result = false;
                    if (listener != null) {
                        listener.onPhraseLongClick(getAdapterPosition());
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    //编辑按钮
    private class QuickEditHolder extends RecyclerView.ViewHolder {
        public Button editButton;

        public QuickEditHolder(View itemView) {
            super(itemView);
            editButton = (Button) itemView.findViewById(R.id.editbtn);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host; positions index the adapter's items list, and onEditClick comes
     * only from the button row.
     */
    public interface PhraseActionListener {
        void onPhraseClick(int position);

        void onPhraseLongClick(int position);

        void onEditClick();
    }
}
