/*
 * Binds the picker's Picture list to grid cells and keeps the selected paths. Cell 0 shows a
 * camera icon without a check mark. Other cells load the image at a third of screen width and show
 * a checked or unchecked mark from selectedPaths. Tapping the mark toggles the path, capped at
 * maxSelectCount, then reports the new count to SelectionListener and rebinds the cell. Tapping
 * the image goes to the base item click listener. getSelectedPaths hands out the same list the
 * adapter mutates.
 */
package com.selrilia.dabao.app.common.picture;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.Picture;
import com.selrilia.dabao.manager.ImageLoader;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开启相册适配器
 */
public class PictureAdapter extends BaseListAdapter<Picture> {
    /**
     * Can be null until the first check tap. It is the list object passed in, so the caller's list
     * changes too.
     */
    private List<String> selectedPaths;
    public SelectionListener selectionListener;
    private int itemSize;
    private int maxSelectCount;
    /**
     * Held as Object and passed to ImageLoader as the load context.
     */
    private Object activity;

    public PictureAdapter(Activity context, List<Picture> list, List<String> selectedPaths, int maxSelectCount) {
        super(list);
        this.activity = context;
        this.selectedPaths = selectedPaths;
        this.maxSelectCount = maxSelectCount;
        // One third of screen width to match the three-column grid; for example, 1080 px gives 360
        // px per cell. Used as the image load size.
        itemSize = ScreenUtils.getScreenWidth() / 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Logger.logInfo("PictureAdapter", "position="+position);
        PictureViewHolder holder = (PictureViewHolder) vh;
        Picture map = dataList.get(position);
        // Position 0 is the camera entry, and its check mark is hidden so it cannot be selected.
        if (position == 0) {
            ImageLoader.loadResource(activity, R.mipmap.icon_camera, holder.imageView);
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
            if (selectedPaths != null && selectedPaths.contains(map.getPath())) {
                holder.checkView.setImageResource(R.mipmap.icon_check_select);
            } else {
                holder.checkView.setImageResource(R.mipmap.icon_check_normal);
            }
            ImageLoader.loadPath(activity, map.getPath(), R.mipmap.icon_chat_default_image, itemSize, itemSize, FileInfo.FILE_TYPE_CHAT, holder.imageView);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureViewHolder(createItemView(parent, R.layout.item_picture));
    }

    public interface SelectionListener {
        void onSelectionChanged(View view, int selectedCount);
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;

        private PictureViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.picture_item_image_iv);
            checkView = (ImageView) itemView.findViewById(R.id.picture_item_check_iv);

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Created lazily so toggling works when no preselection was passed.
                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<>();
                    }
                    Picture map = dataList.get(getAdapterPosition());
                    if (getAdapterPosition() != 0) {
                        if (selectedPaths.contains(map.getPath())) {
                            selectedPaths.remove(map.getPath());
                        } else {
                            // A size of at most maxSelectCount - 1 means there is room for one
                            // more: with max 9, the 9th path is added and a 10th tap does nothing.
                            if (selectedPaths.size() <= maxSelectCount - 1) {
                                selectedPaths.add(map.getPath());
                            }
                        }
                        // The count is reported even when the cap blocked the add, with the size
                        // unchanged.
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(itemView, selectedPaths.size());
                        }
                        // Rebinding the cell updates its check icon.
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the adapter position unchanged; the activity treats position 0 as
                    // the camera.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), dataList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, which can be null, rather than a copy.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }
}
