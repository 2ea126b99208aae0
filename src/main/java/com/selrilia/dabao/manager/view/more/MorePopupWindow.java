/*
 * Shows a horizontal row of message actions (copy, delete, relay, mute, cancel mute, recall) for
 * one list item. A caller passes a bit mask of enabled actions together with the item's position
 * and data to showAbove or showAtTouch; buildItems turns the mask into MoreText entries and feeds
 * them to a single adapter. A tap on an entry is routed by its type code to the matching
 * MoreActionListener callback with the stored position and data, then the popup closes.
 * showAtTouch centres the popup on the last coordinates saved by recordTouch, so recordTouch must
 * be called with the touch event first.
 */
package com.selrilia.dabao.manager.view.more;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.entity.MoreText;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MorePopupWindow<T> {
    private RecyclerView recyclerView;
    private Activity activity;
    private PopupWindow popupWindow;
    private MoreTextAdapter adapter;

    private List<MoreText> items;
    /**
     * Bits: 1 copy, 2 relay, 4 delete, 8 mute, 16 cancel mute, 32 recall; each MoreText type
     * equals its bit, which is what itemClickListener switches on.
     */
    private int flags;
    /**
     * Position and data are kept from the latest show call until a tap, so the listener always
     * gets the item the popup was opened for.
     */
    private T data;
    private int position;
    /**
     * Set by recordTouch from MotionEvent.getX/getY and read only by showAtTouch.
     */
    private int touchX;
    private int touchY;
    private MoreActionListener<T> listener;

    public MorePopupWindow(Activity context) {
        activity = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_more_rv);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // Horizontal orientation places the actions side by side in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    // each bit of flags enables one action item
    private void buildItems(){
        if(items == null){
            items = new ArrayList<>();
        }
        // The same list object is reused, so it is cleared before refilling. Display order is
        // copy, delete, relay, mute, cancel mute, recall, not bit order; for example flags 7
        // (1|2|4) gives copy, delete, relay.
        items.clear();
        if((flags&1)!=0){
            items.add(new MoreText(1,R.string.qh_copy));
        }
        if((flags&4)!=0){
            items.add(new MoreText(4,R.string.qh_delete));
        }
        if((flags&2)!=0){
            items.add(new MoreText(2,R.string.qh_relay));
        }
        if((flags&8)!=0){
            items.add(new MoreText(8,R.string.qh_mute));
        }
        if((flags&16)!=0){
            items.add(new MoreText(16,R.string.qh_cancel_mute));
        }
        if((flags&32)!=0){
            items.add(new MoreText(32,R.string.qh_recall));
        }

        // The adapter is created on the first build only; later builds hand it the refilled list
        // through setData.
        if(adapter == null){
            adapter = new MoreTextAdapter(items);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setData(items);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void recordTouch(MotionEvent event){
        touchX = (int) event.getX();
        touchY = (int) event.getY();
    }

    public void showAbove(View parent, View anchor, int flags, int position, T data){
        // A call while the popup is already showing is ignored, so the stored position and data
        // are not replaced mid-selection.
        if (popupWindow != null && !popupWindow.isShowing()) {
            this.position = position;
            this.data = data;
            this.flags = flags;
            buildItems();

            // The popup's top sits 18dp above the anchor's top in window coordinates; for an
            // anchor top at 500px on a density-2 screen, y = 500 - 36 = 464.
            int offset = ScreenUtils.dpToPx(18);
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int startY = location[1] - offset;
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, startY);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        if(popupWindow != null){
            popupWindow.setOnDismissListener(listener);
        }
    }

    public void setActionListener(MoreActionListener<T> listener){
        this.listener = listener;
    }

    private BaseListAdapter.OnItemClickListener<MoreText> itemClickListener = new BaseListAdapter.OnItemClickListener<MoreText>() {
        @Override
        public void onItemClick(View view, int pos, MoreText date) {
            // With a null item or no listener the tap does nothing, and the popup stays open.
            if(date != null && listener!=null){
                int type = date.getType();
                if(type == 1){
                    listener.onCopy(position,MorePopupWindow.this.data);
                }else if(type == 4){
                    listener.onDelete(position,MorePopupWindow.this.data);
                } else if(type == 2){
                    listener.onRelay(position,MorePopupWindow.this.data);
                }else if(type == 8){
                    listener.onMute(position,MorePopupWindow.this.data);
                }else if(type == 16){
                    listener.onCancelMute(position,MorePopupWindow.this.data);
                }else if(type == 32){
                    listener.onRecall(position,MorePopupWindow.this.data);
                }
                dismiss();
            }
        }
    };

    public void showAtTouch(View parent, View anchor, int flags, int position, T data){
        if (popupWindow != null && !popupWindow.isShowing()) {
            this.position = position;
            this.data = data;
            this.flags = flags;
            buildItems();
            // Measuring with UNSPECIFIED specs gives the row's natural size before showing, which
            // is needed to centre the popup on the touch point.
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = recyclerView.getMeasuredWidth();
            int height = recyclerView.getMeasuredHeight();
            // If the measured size is zero, it is estimated as
            // 40dp per action by 36dp. For example, 3 actions at density 2 give 240x72px.
            if(width == 0 || height == 0){//popupWindow未测量
                int itemWidth =ScreenUtils.dpToPx(40);
                int size = items != null ? items.size() : 0;
                width = size * itemWidth;
                height = ScreenUtils.dpToPx(36);
            }
            // The popup is centred horizontally on the touch and its bottom rests on it; a touch
            // at (300, 800) with a 240x72px popup gives a top-left of (180, 728).
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, touchX - width/2 , touchY - height);
        }
    }

    /**
     * Each callback gets the position and data passed to the most recent show call.
     */
    public interface MoreActionListener<T>{
        void onDelete(int position, T data);
        void onRecall(int position, T data);
        void onRelay(int position, T data);
        void onCopy(int position, T data);
        void onMute(int position, T data);
        void onCancelMute(int position, T data);
    }
}
