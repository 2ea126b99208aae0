/*
 * Fills a list of robot news rows, one DuerMsg ListBean each, with its title, summary and image.
 * Rows are recycled through a NewsHolder tag, and setItems swaps the whole list and redraws it.
 */
package com.selrilia.dabao.app.main.message.chat.robot;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.chat.DuerMsg;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.manager.ImageLoader;

import java.util.List;

public class RobotNewsAdapter extends BaseAdapter {
    private Context context;
    private List<DuerMsg.ResultBean.ViewsBean.ListBean> items;

    public RobotNewsAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Reached only for positions below getCount, which is 0 when items is null.
     */
    public DuerMsg.ResultBean.ViewsBean.ListBean getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<DuerMsg.ResultBean.ViewsBean.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder holder;
        if (convertView == null) {
            holder = new NewsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_robot_news, parent, false);
            // The title and summary views are used without null checks, so item_robot_news must
            // contain both ids; the image view is checked and may be missing.
            holder.titleTv = convertView.findViewById(R.id.chat_robot_new_title_tv);
            holder.summaryTv = convertView.findViewById(R.id.chat_robot_new_content_tv);
            holder.imageView = convertView.findViewById(R.id.chat_robot_new_content_iv);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        DuerMsg.ResultBean.ViewsBean.ListBean item = getItemAt(position);
        holder.titleTv.setText(item.getTitle());
        holder.summaryTv.setText(item.getSummary());
        // An item with an image path loads it through ImageLoader with the default chat image
        // resource. An item without one clears the drawable, so a recycled row does not keep the
        // previous item's picture.
        if (!TextUtils.isEmpty(item.getImage()) && holder.imageView != null) {
            ImageLoader.loadPath(context, item.getImage(), R.mipmap.icon_chat_default_image, FileInfo.FILE_TYPE_CHAT, holder.imageView);
        } else if (holder.imageView != null) {
            holder.imageView.setImageDrawable(null);
        }
        return convertView;
    }

    class NewsHolder {
        TextView titleTv;
        TextView summaryTv;
        ImageView imageView;
    }
}
