/*
 * Binds File entries to RecyclerView rows: directories show a folder icon and only their name,
 * while files also show a name-based icon, a formatted size and the last-modified time. Row clicks
 * are forwarded, with the position and its File, to the listener held by BaseListAdapter.
 */
package com.selrilia.dabao.app.common.file;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileAdapter extends BaseListAdapter<File> {
    public FileAdapter(List<File> dataList) {
        super(dataList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = dataList.get(position);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        viewHolder.nameText.setText(file.getName());
        // Rows are recycled, so both branches set the size and date visibility explicitly;
        // otherwise a file row reused for a directory would keep stale text.
        if (file.isDirectory()) {
            viewHolder.icon.setImageResource(R.mipmap.icon_folder);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.GONE);
        } else {
            // The icon resource is picked by FileUtils from the file name alone; the size comes
            // from length() in bytes and the date from lastModified() milliseconds.
            viewHolder.icon.setImageResource(FileUtils.getFileIconRes(file.getName()));
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setText(FileUtils.formatSize(file.length()));
            viewHolder.dateText.setText(DateUtil.formatDateTime(new Date(file.lastModified())));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(createItemView(parent, R.layout.item_file_system));
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView dateText;

        private FileViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_file_system_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_file_system_name_tv);
            sizeText = (TextView) itemView.findViewById(R.id.item_file_system_size_tv);
            dateText = (TextView) itemView.findViewById(R.id.item_file_system_date_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; getAdapterPosition() gives the row's current
                    // position, which indexes dataList for the clicked File.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
