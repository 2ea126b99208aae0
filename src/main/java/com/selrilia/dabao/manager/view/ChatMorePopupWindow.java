/*
 * Shows a small action popup for a chat-list item with up to three actions (copy, relay, delete)
 * and carries them out on the item passed to show or showAtAnchor. The caller records the touch
 * point with recordTouch before calling show, which places the popup centred on that point;
 * showAtAnchor instead offers only delete, placed above an anchor view. A click dismisses the
 * popup, then copies text to the clipboard, opens the session picker, or deletes the item through
 * the DB managers and reports back through ActionListener. The target is typed T, but each action
 * dispatches on its runtime class.
 */
package com.selrilia.dabao.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.session.select.SelectSessionActivity;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.NoticeDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.ScreenUtils;

import java.util.List;
import java.util.Locale;

/**
 * Copy/retransmit/delete pop ups
 */

public class ChatMorePopupWindow<T> implements View.OnClickListener{
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Indexed copy, relay, delete; dividers[0] goes with copy and dividers[1] with relay, so
     * delete has no divider of its own.
     */
    private TextView[] actionViews;
    private View[] dividers;
    private T target;
    /**
     * Last touch point from recordTouch, used as-is by show.
     */
    private int touchX, touchY;
    /**
     * Position from the last show call, passed back unchanged to onDeleted.
     */
    private int position;
    private ActionListener<T> listener;

    private ChatDBManager messageManager;
    private SessionDBManager sessionManager;
    private NoticeDataManager noticeManager;

    public ChatMorePopupWindow(Activity context){
        this.activity = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.pop_chat_more, null);

        actionViews = new TextView[3];
        actionViews[0] = (TextView) contentView.findViewById(R.id.pop_chat_more_copy_tv);
        actionViews[1] = (TextView) contentView.findViewById(R.id.pop_chat_more_relay_tv);
        actionViews[2] = (TextView) contentView.findViewById(R.id.pop_chat_more_delete_tv);

        dividers = new View[2];
        dividers[0] = contentView.findViewById(R.id.splitLine1);
        dividers[1] = contentView.findViewById(R.id.splitLine2);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background, together with focusable and outside-touchable, lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        bindClicks();

        messageManager = ChatDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
        noticeManager = NoticeDataManager.getInstance();
    }

    private void bindClicks(){
        for(TextView view : actionViews){
            view.setOnClickListener(this);
        }
    }

    /**
     * Delete the target
     */
    private void deleteTarget(){
        // Result passed to onDeleted: 1 when the target was a DBChat, DBSession or DBNotice and
        // was deleted, -1 for any other type, in which case nothing is deleted but the listener is
        // still called.
        long id = -1L;
        if(target instanceof DBChat){
            messageManager.deleteById(((DBChat) target).getId().longValue());
            id = 1L;
        }else if(target instanceof DBSession){
            DBSession session = (DBSession) target;
            // A session's chats are deleted before the session row itself.
            messageManager.deleteRoomChats(session.getRoomId(), session.getRoomType(), 0L);
            sessionManager.deleteSession(session.getRoomId(), session.getRoomType(), session.getCompanyId());
            id = 1L;
        }else if(target instanceof DBNotice){
            DBNotice notice = (DBNotice) target;
            noticeManager.deleteNotice(notice.getId().longValue());
            id = 1L;
        }

        if(listener != null){
            listener.onDeleted(id, position, target);
        }
    }

    /**
     * Hide the pop
     */
    public void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Record the touch position
     *
     * @param event
     * Touch event
     */
    public void recordTouch(MotionEvent event){
        // Coordinates are relative to the view that received the event and are truncated to whole
        // pixels.
        this.touchX = (int) event.getX();
        this.touchY = (int) event.getY();
    }

    /**
     * Display the pop up window
     *
     * @param parent
     * Parental view
     * @param target
     * operation target
     * @param style
     * Flags of the shown actions: 1 copy, 2 relay, 4 delete
     */
    @SuppressWarnings("Range")
    public void show(View parent, int pos, T target, int style){
        // position is stored even when the call then returns early because the popup is already
        // showing.
        this.position = pos;
        if(popupWindow == null || popupWindow.isShowing()){
            return;
        }
        this.target = target;
        // Estimated popup width: 48dp per visible action, halved below to centre the popup on the
        // touch x. Example: style 5 (copy and delete) gives 96dp, so the left edge sits 48dp left
        // of the touch, and the top sits 36dp above the touch.
        int more = 0;
        if((style & 1) != 0){
            more += ScreenUtils.dpToPx(48.0F);
            actionViews[0].setVisibility(View.VISIBLE);
            dividers[0].setVisibility(View.VISIBLE);
        }else{
            actionViews[0].setVisibility(View.GONE);
            dividers[0].setVisibility(View.GONE);
        }
        if((style & 2) != 0){
            more += ScreenUtils.dpToPx(48.0F);
            actionViews[1].setVisibility(View.VISIBLE);
            dividers[1].setVisibility(View.VISIBLE);
        }else{
            actionViews[1].setVisibility(View.GONE);
            dividers[1].setVisibility(View.GONE);
        }
        if((style & 4) != 0){
            more += ScreenUtils.dpToPx(48.0F);
            actionViews[2].setVisibility(View.VISIBLE);
        }else{
            actionViews[2].setVisibility(View.GONE);
        }
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, touchX - more / 2,
                touchY - ScreenUtils.dpToPx(36.0F));
    }

    /**
     * Display the pop up window
     *
     * @param parent
     * Parental view
     * @param anchor
     * The view in the parent view where the pop-up window is located
     * @param target
     * operation target
     */
    public void showAtAnchor(View parent, View anchor, int pos, T target){
        this.position = pos;
        if(popupWindow == null || popupWindow.isShowing()){
            return;
        }
        this.target = target;
        // Only delete is offered here, with both dividers hidden.
        actionViews[0].setVisibility(View.GONE);
        actionViews[1].setVisibility(View.GONE);
        actionViews[2].setVisibility(View.VISIBLE);
        for(View view : dividers){
            view.setVisibility(View.GONE);
        }
        int[] pos2 = new int[2];
        anchor.getLocationInWindow(pos2);
        // The popup is centred horizontally, with its top 18dp above the anchor's top in window
        // coordinates.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, pos2[1]
                - ScreenUtils.dpToPx(18.0F));
    }

    /**
     * Set callbacks
     *
     * @param l
     * Callback
     */
    public void setListener(ActionListener<T> l){
        this.listener = l;
    }

    @Override
    public void onClick(View v){
        // Dismissed before the action runs, so an action that opens an activity or calls the
        // listener does so with the popup already gone.
        dismiss();
        switch(v.getId()){
            case R.id.pop_chat_more_copy_tv:
                if(target instanceof TextChat){
                    AccountTypeUtils.copyToClipboard(activity, ((TextChat) target).getData());
                }else if(target instanceof ZhiyinChat){
                    // Only the first result is copied, as "FAQ:" plus the question, a newline and
                    // the answer; a null or empty list copies nothing.
                    List<ZhiyinResult> list = ((ZhiyinChat) target).getZhiyin().getList();
                    if(list != null && !list.isEmpty()){
                        ZhiyinResult result = list.get(0);
                        String text = String.format(Locale.getDefault(), "FAQ:%s", result.getQuestion()) + "\n" + result.getAnswer();
                        AccountTypeUtils.copyToClipboard(activity, text);
                    }
                }
                break;
            case R.id.pop_chat_more_relay_tv:
                // Relay applies only to DBChat targets; for other types the click just closes the
                // popup.
                if(target instanceof DBChat){
                    SelectSessionActivity.start(activity, (DBChat) target);
                }
                break;
            case R.id.pop_chat_more_delete_tv:
                deleteTarget();
                break;
        }
    }

    /**
     * Response callback
     *
     * @param <T>
     * class type
     */
    public interface ActionListener<T>{

        /**
         * After the deletion is completed
         *
         * @param result
         * Delete result
         * @param pos
         * The position of the deleted
         * @param target
         * The item of the deleted
         */
        void onDeleted(long result, int pos, T target);
    }
}
