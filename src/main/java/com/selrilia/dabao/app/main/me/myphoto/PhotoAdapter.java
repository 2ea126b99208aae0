/*
 * Shows a mixed list in a RecyclerView, where each String entry becomes a date header and each
 * ScreenShot entry becomes a thumbnail tile. A tap on a tile either toggles its checked flag (in
 * select mode) or opens a screen: RecordPlayBackActivity when the shot has a recording, otherwise
 * the picture detail viewer. A long press switches on select mode and reports it through
 * OnSelectionListener. The adapter keeps the caller's list reference and changes the checked flags
 * on the ScreenShot objects in place, so the owner sees the selection directly in its own list.
 */
package com.selrilia.dabao.app.main.me.myphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.dabao.app.main.me.myphoto.recordplayback.RecordPlayBackActivity;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder;
     * getItemViewType returns -1 for an empty list or for any entry that is neither a String nor a
     * ScreenShot.
     */
    private static final int TYPE_DATE = 1;
    private static final int TYPE_IMAGE = 2;

    /**
     * Holds the list passed to the constructor, not a copy, so entries added or removed by the
     * owner show up here after a notify call.
     */
    private List<Object> items;
    private Context context;
    /**
     * When true, a tap toggles a tile's checked flag instead of opening it; it is set by
     * enterSelectMode on a long press or from outside through setSelectMode.
     */
    private boolean selectMode = false;
    private OnSelectionListener listener;
    /**
     * Stored as the R.id.image_cache_key tag on every photo view before its image is loaded.
     */
    private String cacheKey;

    public PhotoAdapter(List<Object> list, Context context) {
        this.items = list;
        this.context = context;
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public void setCacheKey(String s) {
        this.cacheKey = s;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() == 0) {
            return -1;
        } else {
            Object object = items.get(position);

            if (object instanceof String) {
                return TYPE_DATE;
            } else if (object instanceof ScreenShot) {
                return TYPE_IMAGE;
            } else {
                return -1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_DATE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myphoto_date, parent, false);
                holder = new DateViewHolder(view);
                break;
            }
            case TYPE_IMAGE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myphoto_content, parent, false);
                holder = new PhotoViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);

        if (holder instanceof DateViewHolder) {
            if (object != null && object instanceof String) {
                ((DateViewHolder) holder).dateText.setText((String) object);
            }
        } else if (holder instanceof PhotoViewHolder) {
            if (object != null && object instanceof ScreenShot) {
                ScreenShot screenShot = (ScreenShot) object;
                PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

                // The listeners capture the adapter position at bind time, and each rebind
                // replaces them, so notifyItemChanged keeps them current.
                photoHolder.clickArea.setOnClickListener(new ClickListener(position));
                photoHolder.clickArea.setOnLongClickListener(new LongClickListener(position));
                photoHolder.durationText.setText(screenShot.getRecordTotalTime());
                // Treats hasRecord == 1 and isChecked() == 1 as true; any other value hides the
                // play icon or the check overlay.
                photoHolder.playIcon.setVisibility(screenShot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                photoHolder.checkBg.setVisibility(screenShot.isChecked() == 1 ? View.VISIBLE : View.INVISIBLE);

                // The tag is set before the load starts, so the view already carries the current
                // key when ImageLoader gets it.
                photoHolder.photoView.setTag(R.id.image_cache_key, cacheKey);
                ImageLoader.loadPath(context, screenShot.getFilePath(), R.mipmap.icon_chat_default_image, FileInfo.FILE_TYPE_CHAT, photoHolder.photoView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Casts without checking, because the click listeners are only attached to photo tiles, whose
     * entries are ScreenShots.
     */
    private void onItemClick(final int position) {
        ScreenShot screenShot = (ScreenShot) items.get(position);
        Logger.error(null, "path=" + screenShot.getFilePath());

        if (selectMode) {
            // Toggles the flag: any nonzero value becomes 0 and 0 becomes 1. The tile is then
            // rebound so its check overlay updates.
            screenShot.setChecked(screenShot.isChecked() != 0 ? 0 : 1);
            notifyItemChanged(position);

            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            //视频
            if (screenShot.getHasRecord() == 1) {
                Intent intent = new Intent(context, RecordPlayBackActivity.class);
                Bundle bundle = new Bundle();
                // The ScreenShot travels as a Parcelable under "video_record", which is the key
                // PlayBackPresenter.handleIntent reads back.
                bundle.putParcelable("video_record", screenShot);
                intent.putExtras(bundle);
                Logger.error(null, "play btn click position 1=" + position);
                context.startActivity(intent);
            } else {
                openPictureDetail(position);
            }
        }
    }

    /**
     * Turns an adapter position into an index within a list of ScreenShots only, dropping the date
     * headers. For example, items [date, A, B, date, C] with a tap at position 4 give newData [A,
     * B, C] and newPosition 2. The match uses reference identity, and newPosition stays 0 if
     * nothing matches.
     */
    private void openPictureDetail(int position) {
        // This CompositeDisposable is local to the call and is not kept anywhere.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(io.reactivex.Flowable.just(1).map(new Function<Integer, Object[]>() {
            @Override
            public Object[] apply(Integer integer) throws Exception {
                Object obj = items.get(position);
                Object[] fileInfo = new Object[2];
                List<ScreenShot> newData = new ArrayList<>();

                for (Object object : items) {
                    if (object != null && object instanceof ScreenShot) {
                        newData.add((ScreenShot) object);
                    }
                }

                fileInfo[0] = newData;
                int dataSize = newData.size();
                int newPosition = 0;

                for (int i = 0; i < dataSize; i++) {
                    if (obj == newData.get(i)) {
                        newPosition = i;
                        break;
                    }
                }
                fileInfo[1] = newPosition;

                Logger.error(null, "newdataSize=" + dataSize + "，newPosition=" + newPosition);

                return fileInfo;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object[]>() {
            @Override
            public void accept(Object[] fileInfo) throws Exception {
                PictureDetailActivity.startMulti((Activity) context, (ArrayList<ScreenShot>) fileInfo[0], (int) fileInfo[1]);
            }
        }));
    }

    /**
     * Acts only on the first long press: it clears every ScreenShot's checked flag, checks the
     * pressed tile, and rebinds the whole list. Long presses while already in select mode do
     * nothing.
     */
    private void enterSelectMode(int position) {
        Logger.error(null, "onItemLongClick position=" + position);

        if (!selectMode) {
            selectMode = true;
            listener.onSelectModeChanged(selectMode);

            //初始化，都没有选中
            for (Object object: items) {
                if (object instanceof ScreenShot) {
                    ((ScreenShot) object).setChecked(0);
                }
            }

            Object object = items.get(position);
            if (object != null && object instanceof ScreenShot) {
                ((ScreenShot) object).setChecked(1);
            }

            // A full refresh is needed because the reset can change the check overlay of every
            // visible tile, not just the pressed one.
            notifyDataSetChanged();
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        private int position;

        public LongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            enterSelectMode(position);
            // Returning true consumes the long press, so a click is not delivered for the same
            // gesture.
            return true;
        }
    }

    private class ClickListener implements View.OnClickListener {
        private int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClick(position);
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date_id);
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public View checkBg;
        public View playIcon;
        public TextView durationText;
        public View clickArea;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_id);
            playIcon = itemView.findViewById(R.id.play_btn);
            durationText = (TextView) itemView.findViewById(R.id.time_length);
            checkBg = itemView.findViewById(R.id.check_bg);
            clickArea = itemView.findViewById(R.id.click_id);
        }
    }

    /**
     * onSelectModeChanged fires when a long press enters select mode; onSelectionChanged fires
     * after each tap that toggles a tile's checked flag.
     */
    public interface OnSelectionListener {
        void onSelectModeChanged(boolean selectMode);

        void onSelectionChanged();
    }
}
