/*
 * Shows a vertical list of quick-phrase records followed by a single button row, and picks the
 * kind of each row at run time. The host passes in its own mutable list, refills it and then calls
 * notifyDataSetChanged. Each row reports taps back through the listener by adapter position, and
 * the host uses that position to look up the item. Any String starting with "addbtn:" is view type
 * 2, every other item is type 1 and is cast to RobotSmsBean when bound.
 */
package com.selrilia.dabao.app.main.robot.cmdvoice;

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

public class QuickPhraseAdapter extends RecyclerView.Adapter {
    /**
     * Phrase callbacks carry the adapter position of the tapped row; onEditClick carries no
     * position.
     */
    public interface QuickPhraseListener {
        void onPhraseClick(int position);

        void onPhraseLongClick(int position);

        void onEditClick();
    }

    /**
     * Held by reference, so the caller's changes to this list show up after a notify call; it
     * mixes RobotSmsBean items with String markers.
     */
    private ArrayList<Object> items;
    private Context context;
    private QuickPhraseListener listener;
    private boolean editMode = false;

    public QuickPhraseAdapter(ArrayList<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new AddButtonHolder(LayoutInflater.from(context).inflate(R.layout.item_btn_quickedit, parent, false));
        }
        // Every item that is not the button marker gets a phrase row, and editMode picks between
        // the two phrase layouts when the row is inflated.
        return new PhraseHolder(LayoutInflater.from(context).inflate(editMode ? R.layout.item_quick_phrase_max : R.layout.item_quick_phrase, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof PhraseHolder) {
            PhraseHolder phraseHolder = (PhraseHolder) holder;
            RobotSmsBean bean = (RobotSmsBean) items.get(position);
            // The row text is the title, a full-width colon, then the content; a title "Hi" with
            // content "come here" shows "Hi：come here".
            phraseHolder.phraseText.setText(bean.getTitle()+"："+bean.getContent());
            // The divider is visible only when editMode is on and the row is not the last item;
            // INVISIBLE keeps its space in the layout.
            phraseHolder.dividerLine.setVisibility((position == items.size() - 1 || (editMode ? false : true)) ? View.INVISIBLE : View.VISIBLE);
        } else if (holder != null && holder instanceof AddButtonHolder) {
            AddButtonHolder buttonHolder = (AddButtonHolder) holder;
            // A count of 1 means the list holds only the button marker, so the button shows
            // R.string.add; once phrases exist it shows R.string.btn_edit.
            buttonHolder.editButton.setText(context.getString(getItemCount() == 1 ? R.string.add : R.string.btn_edit));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(QuickPhraseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object mobj = items.get(position);
        // A String without the "addbtn:" prefix would count as a phrase and fail the RobotSmsBean
        // cast in onBindViewHolder.
        return (mobj instanceof String && ((String) mobj).startsWith("addbtn:")) ? 2 : 1;
    }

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
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while data
                        // is changing, so the receiver has to reject negative positions.
                        listener.onPhraseClick(PhraseHolder.this.getAdapterPosition());
                    }
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onPhraseLongClick(PhraseHolder.this.getAdapterPosition());
                        // Returning true consumes the long press so no click follows it; with no
                        // listener the press goes on to normal handling.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    private class AddButtonHolder extends RecyclerView.ViewHolder {
        public Button editButton;

        public AddButtonHolder(View itemView) {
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
}
