/*
 * Fills a list of robot reply views, one DuerMsg ViewsBean per row, with a title, a summary and an
 * image. Each row uses only the first ListBean of its view. When that entry exists, the row shows
 * its one-line title, summary and image. When the list is null or empty, the row puts the view's
 * content text in the title and hides the summary and image. Rows are recycled, so getView resets
 * the text size, line limit and visibility in both cases.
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

public class RobotMovieAdapter extends BaseAdapter {
    private Context context;
    private List<DuerMsg.ResultBean.ViewsBean> items;
    private int viewType = 2;

    public RobotMovieAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * No null check is needed because it is reached only for positions below getCount, which is 0
     * for a null list.
     */
    public DuerMsg.ResultBean.ViewsBean getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<DuerMsg.ResultBean.ViewsBean> items) {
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
        DuerMsg.ResultBean.ViewsBean viewsBean = getItemAt(position);
        List<DuerMsg.ResultBean.ViewsBean.ListBean> lists = viewsBean.getList();
        DuerMsg.ResultBean.ViewsBean.ListBean listBean = null;
        // Only the first entry is used; later entries in the list are never shown.
        if (lists != null && !lists.isEmpty()) {
            listBean = lists.get(0);
        }
        MovieHolder holder;
        // Inflates once per new row and caches the three child views in a MovieHolder tag for
        // reuse.
        if (convertView == null) {
            holder = new MovieHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_robot_movie, parent, false);
            holder.contentTv = convertView.findViewById(R.id.chat_robot_movie_content_tv);
            holder.imageView = convertView.findViewById(R.id.chat_robot_movie_content_iv);
            holder.titleTv = convertView.findViewById(R.id.chat_robot_movie_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (MovieHolder) convertView.getTag();
        }
        if (listBean != null) {
            // Each holder view is null-checked, since findViewById returns null when the layout
            // has no view with that id.
            if (holder.titleTv != null) {
                holder.titleTv.setText(listBean.getTitle());
                // One line at 12sp here, and up to 100 lines at 14sp in the fallback; both are set
                // each time so a reused row drops the other case's style.
                holder.titleTv.setMaxLines(1);
                holder.titleTv.setTextSize(12);
            }
            if (holder.contentTv != null) {
                holder.contentTv.setText(listBean.getSummary());
            }

            // An empty or null image path sets the default image resource directly instead of
            // loading one.
            if (!TextUtils.isEmpty(listBean.getImage()) && holder.imageView != null) {
                ImageLoader.loadPath(context, listBean.getImage(), R.mipmap.icon_chat_default_image, FileInfo.FILE_TYPE_CHAT, holder.imageView);
            } else if (holder.imageView != null) {
                holder.imageView.setImageResource(R.mipmap.icon_chat_default_image);
            }

        } else {
            // No list entry: show the plain text content in the title view
            if (holder.titleTv != null) {
                holder.titleTv.setText(viewsBean.getContent());
                holder.titleTv.setMaxLines(100);
                holder.titleTv.setTextSize(14);
            }
        }
        // Visibility is set after both branches from the same listBean test, so a row reused from
        // the other case is corrected.
        if (holder.contentTv != null) {
            holder.contentTv.setVisibility(listBean != null ? View.VISIBLE : View.GONE);
        }

        if (holder.imageView != null) {
            holder.imageView.setVisibility(listBean != null ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class MovieHolder {
        TextView contentTv;
        TextView titleTv;
        ImageView imageView;
    }
}
