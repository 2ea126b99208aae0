/*
 * Binds the shared image list to grid cells, each showing a thumbnail and a check mark taken from
 * the item's checked flag. Taps are only forwarded to the listener: the thumbnail calls
 * previewPhoto and the check mark calls selectPhoto. The listener then changes the list and calls
 * the notify methods.
 */
package com.selrilia.dabao.app.main.me.myinfo.choosephoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.manager.ImageLoader;

import java.util.ArrayList;

public class PhotoChooseAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ScreenShot> photoList;

    private String cacheKey;
    private OnPhotoActionListener listener;


    public PhotoChooseAdapter(Context context, ArrayList<ScreenShot> list) {
        this.context = context;
        this.photoList = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

        // Only a checked value of exactly 1 shows the selected icon; any other value shows the
        // unselected one.
        viewHolder.checkView.setImageResource(photoList.get(position).isChecked() == 1 ? R.mipmap.selected : R.mipmap.unselected);
        // Tags the view with the key from setCacheKey before the load. The tag is null if
        // setCacheKey was never called.
        viewHolder.photoImageView.setTag(R.id.image_cache_key, cacheKey);
        ImageLoader.loadPath(context, photoList.get(position).getFilePath(), R.mipmap.icon_chat_default_image, FileInfo.FILE_TYPE_CHAT, viewHolder.photoImageView);

    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photochoose, parent, false));

        return holder;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoImageView;
        public ImageView checkView;


        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoImageView = (ImageView) itemView.findViewById(R.id.photo_id);
            checkView = (ImageView) itemView.findViewById(R.id.check_bg);
            // getAdapterPosition is read at click time, so the index reflects items removed after
            // this holder was bound.
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.previewPhoto(getAdapterPosition());
                    }
                }
            });
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.selectPhoto(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * selectPhoto returns whether the item ended up selected. The check-mark click ignores that
     * value, while previewPhoto in the activity depends on it.
     */
    public interface OnPhotoActionListener {
        boolean selectPhoto(int position);

        void previewPhoto(int position);
    }
}
