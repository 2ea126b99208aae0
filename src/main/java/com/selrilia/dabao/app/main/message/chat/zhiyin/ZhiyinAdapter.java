/*
 * Shows a list of ZhiyinResult entries as ListView rows, each row displaying the entry's question
 * text. Rows are recycled through a ViewHolder kept in the view tag. setResults replaces the whole
 * list and asks the list to redraw.
 */
package com.selrilia.dabao.app.main.message.chat.zhiyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.ZhiyinResult;

import java.util.List;

public class ZhiyinAdapter extends BaseAdapter {
    private Context context;
    private List<ZhiyinResult> results;

    public ZhiyinAdapter(Context context, List<ZhiyinResult> results) {
        this.context = context;
        this.results = results;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up on the next redraw.
     */
    public void setResults(List<ZhiyinResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be created before any results exist.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an entry when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row does the findViewById lookup and stores it in a new holder
        // on the tag. Recycled rows read the holder back, so the lookup runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zhiyin, parent, false);
            holder.questionView = (TextView) convertView.findViewById(R.id.item_zhiyin_text_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ZhiyinResult result = (ZhiyinResult) getItem(position);
        holder.questionView.setText(result.getQuestion());
        return convertView;
    }

    class ViewHolder {
        TextView questionView;
    }
}
