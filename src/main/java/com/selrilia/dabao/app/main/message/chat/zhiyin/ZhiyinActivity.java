/*
 * Shows a chat with the Zhiyin question-answer service: a paged message list, a text box with send
 * and FAQ buttons, and a long-press menu on messages. initVariables binds the views. initViews and
 * initListeners attach handlers and a local broadcast receiver. initData reads the room from the
 * intent, creates ZhiyinPresenter and starts the first load. The presenter sends pages back
 * through addChats and addHistoryChats and reads paging edges from getBoundSeq. onNewIntent reuses
 * the screen for another room by clearing the list and reloading.
 */
package com.selrilia.dabao.app.main.message.chat.zhiyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.message.chat.ChatAdapter;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.view.ChatMorePopupWindow;
import com.selrilia.dabao.util.KeyboardUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.ViewState;
import com.veldevel.lib.view.refresh.preset.XPresetRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 智音对话界面
 */
public class ZhiyinActivity extends BaseActivity implements View.OnClickListener, ZhiyinView, KeyboardUtil.KeyboardListener, XPresetRecyclerView.TouchMoveListener {

    private int roomType;
    private long roomId;
    /**
     * Id of a message to open at, taken from the "id" extra; it is -1 when that extra is absent. A
     * positive value changes the first load and is the fallback edge in getBoundSeq.
     */
    private long seq;
    private ZhiyinPresenter presenter;

    /**
     * Last reported keyboard visibility. It lets the list scroll only when the keyboard appears,
     * and lets dragging hide the keyboard.
     */
    private boolean showing;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private LinearLayoutManager layoutManager;

    private XPresetRecyclerView recyclerView;
    private ChatAdapter adapter;
    private ChatMorePopupWindow<DBChat> morePopup;

    private ClearEditText contentEdit;
    private ImageView sendView;
    private TextView faqView;


    public static void start(Context context, long roomId, int roomType) {
        context.startActivity(createIntent(context, roomId, roomType));
    }

    /**
     * A positive id makes initData start with startLoadMore, whose listener calls loadLatest;
     * getBoundSeq gives id - 1 while the list is empty.
     */
    public static void startWithId(Context context, long roomId, int roomType, long id) {
        Intent intent = createIntent(context, roomId, roomType);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, long roomId, int roomType) {
        Intent intent = new Intent(context, ZhiyinActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        return intent;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_zhiyin);

        Intent intent = getIntent();
        roomId = intent.getLongExtra("room_id", 0);
        roomType = intent.getIntExtra("room_type", 0);
        seq = intent.getLongExtra("id", -1);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        morePopup = new ChatMorePopupWindow<>(this);
        morePopup.setListener(actionListener);

        presenter = new ZhiyinPresenter(this, this);

        // onLoadMore runs presenter.loadLatest and onRefresh runs presenter.loadMore. The starting
        // id therefore picks which presenter load fills the empty list.
        if (seq > 0) {
            recyclerView.startLoadMore();
        } else {
            recyclerView.startRefresh();
        }
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_zhiyin);

        recyclerView = (XPresetRecyclerView) findViewById(R.id.chat_recycler);

        LinearLayout layoutDraft = (LinearLayout) findViewById(R.id.chat_content_layout);
        contentEdit = (ClearEditText) findViewById(R.id.chat_content_et);
        sendView = (ImageView) findViewById(R.id.chat_send_iv);
        faqView = (TextView) findViewById(R.id.chat_faq_tv);
    }

    @Override
    protected void initViews() {
        recyclerView.setOnPresetClickListener(loadListener);
        recyclerView.setOnScrollListener(this);

        contentEdit.addTextChangedListener(textWatcher);

        sendView.setOnClickListener(this);
        faqView.setOnClickListener(this);

        // The returned listener is kept so onDestroy can detach the same instance.
        keyboardListener = KeyboardUtil.addKeyboardListener(this, this);
    }

    @Override
    protected void initListeners() {
        //注册消息接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.send.message.response");
        filter.addAction("com.selrilia.dabao.chat.update");
        filter.addAction("com.selrilia.dabao.file.download.response");

        // Registered with this receiver instance, which onDestroy unregisters.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void showError(String message) {
        // Errors and dismissals also end the list's loading indicator, so a failed load does not
        // leave it spinning.
        recyclerView.stopLoading();
        super.showError(message);
    }

    @Override
    public void dismissLoading() {
        recyclerView.stopLoading();
        super.dismissLoading();
    }

    @Override
    public String getDraft() {
        return contentEdit.getText().toString();
    }

    @Override
    public void setInputText(String text) {
        contentEdit.setText(text);
    }

    @Override
    public void addChats(List<DBChat> chats, boolean shouldFlash, boolean local) {
        recyclerView.stopLoading();

        if (adapter == null) {
            adapter = new ChatAdapter(this, chats, roomType);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            adapter.setStateClickListener(stateClickListener);
            adapter.setZhiyinClickListener(zhiyinClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(chats);
        }
        if (shouldFlash || local && recyclerView.canLoadMore()) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void addHistoryChats(List<DBChat> chats, boolean local) {
        if (chats == null || chats.isEmpty()) {
            recyclerView.setState(ViewState.NO_MORE, local);
        } else {
            recyclerView.setState(ViewState.NORMAL, local);
        }
        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            addChats(chats, seq <= 0, false);
        } else if (chats != null && !chats.isEmpty()) {
            List<DBChat> dbChats = adapter.getData();
            if (local) {
                dbChats.addAll(0, chats);
            } else {
                dbChats.addAll(chats);
            }
            adapter.notifyDataSetChanged();
            if (local) {
                layoutManager.scrollToPositionWithOffset(chats.size(), 0);
            }
        }
    }

    @Override
    public List<DBChat> getChats() {
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public int getRoomType() {
        return roomType;
    }

    @Override
    public long getBoundSeq(boolean local) {
        List<DBChat> list = getChats();
        if (list != null && !list.isEmpty()) {
            DBChat dbChat = local ? list.get(0) : list.get(list.size() - 1);
            return dbChat.getId();
        }
        return seq - 1;
    }

    /**
     * 点击加载
     */
    private XPresetRecyclerView.LoadListener loadListener = new XPresetRecyclerView.LoadListener() {
        @Override
        public void onRefresh() {
            presenter.loadMore();
        }

        @Override
        public void onLoadMore() {
            presenter.loadLatest();
        }
    };

    /**
     * 输入框变化
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is only marked selected while the box holds text; a click still
            // calls sendDraft either way.
            sendView.setSelected(!TextUtils.isEmpty(contentEdit.getText().toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 记录触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded in the popup before normal dispatch, so the popup already has
        // the latest touch when a long press opens it.
        if (morePopup != null) {
            morePopup.recordTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private ChatMorePopupWindow.ActionListener<DBChat> actionListener = new ChatMorePopupWindow.ActionListener<DBChat>() {
        @Override
        public void onDeleted(long result, int position, DBChat chat) {
            // A positive result means the row was deleted. The chat is removed by equality, the
            // row at position is animated out, and the row that moves into that position is
            // rebound if one exists. A zero or negative result shows a failure toast.
            if (result > 0 && chat != null && adapter != null) {
                List<DBChat> list = adapter.getData();

                if (list != null) {
                    list.remove(chat);
                    adapter.notifyItemRemoved(position);
                    if (adapter.getItemCount() > position) {
                        adapter.notifyItemRangeChanged(position, 1);
                    }
                }
            } else {
                showToastResId(R.string.qh_failed);
            }
        }
    };

    /**
     * 长按消息框
     */
    private RefreshAdapter.OnItemLongClickListener<DBChat> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<DBChat>() {
        @Override
        public boolean onItemLongClick(View v, int position, DBChat dbChat) {
            // Builds a bit mask for the popup. Bit 1 is set for text or Zhiyin items, and bit 2
            // for received or successfully sent messages of the listed types. Bit 4 is always set.
            // A delivered text gives 1|2|4 = 7, and a failed image gives 4.
            int type = 0;

            int messageType = dbChat.getType();
            if (messageType == DBChat.TYPE_TEXT || messageType == DBChat.TYPE_ZHIYIN_ITEM) {
                type |= 1;
            }
            int state = dbChat.getState();
            if (state == DBChat.STATE_RECV || state == DBChat.STATE_SEND_SUCCESS) {
                switch (messageType) {
                    case DBChat.TYPE_TEXT:
                    case DBChat.TYPE_IMAGE:
                    case DBChat.TYPE_FILE:
                    case DBChat.TYPE_DUMI:
                    case DBChat.TYPE_ALARM_MESSAGE:
                    case DBChat.TYPE_NOTICE_MESSAGE:
                    case DBChat.TYPE_RECEPTION_MESSAGE:
                    case DBChat.TYPE_ZHIYIN_ITEM:
                        type |= 2;
                        break;
                }
            }
            type |= 4;
            morePopup.show(decorView, position, dbChat, type);
            return true;
        }
    };

    /**
     * 重试button
     */
    private ChatAdapter.OnStateClickListener stateClickListener = new ChatAdapter.OnStateClickListener() {
        @Override
        public void onStateClick(View v, final DBChat chat) {
            // Only messages that failed to send offer a retry; after confirmation, confirmQuestion
            // sends the question again.
            if (chat.getState() == DBChat.STATE_SEND_ERROR) {
                CustomDialogFragment.newInstance(getString(R.string.qh_retry_message_), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        presenter.confirmQuestion(chat);
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getSupportFragmentManager());
            }
        }
    };

    /**
     * 点击智音回答
     */
    private ChatAdapter.OnZhiyinItemClickListener zhiyinClickListener = new ChatAdapter.OnZhiyinItemClickListener() {
        @Override
        public void onZhiyinItemClick(View view, ZhiyinResult result) {
            presenter.onResultClick(result);
        }
    };

    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.send.message.response".equals(action)) { //发送消息
                // A send response may carry either a list of chats or a single chat under the same
                // "chat" key, and each chat goes to updateChat.
                ArrayList<DBChat> chats = intent.getParcelableArrayListExtra("chat");
                if (chats != null) {
                    for (DBChat chat : chats) {
                        presenter.updateChat(chat);
                    }
                } else {
                    DBChat chat = intent.getParcelableExtra("chat");
                    presenter.updateChat(chat);
                }
            } else if ("com.selrilia.dabao.chat.update".equals(action)) {
                long friendId = intent.getLongExtra("room_id", 0);
                int type = intent.getIntExtra("room_type", 0);
                long companyId = intent.getLongExtra("company_id", 0);
                // Only updates for this exact room and type with company id 0 reload the latest
                // messages.
                if (friendId == roomId && type == roomType && companyId == 0) {
                    presenter.loadLatest();
                }
            } else if ("com.selrilia.dabao.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                int fileType = intent.getIntExtra("file_type", -1);
                Logger.logInfo("ZhiyinActivity","mChatReceiver,result=" + result + ",fileType=" + fileType);
                // A successful file download redraws the whole list, since the intent does not say
                // which row changed.
                if (fileType == FileInfo.FILE_TYPE_FILE && result == 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * 将Recycler置底
     */
    private void scrollToBottom() {
        if (adapter != null && recyclerView != null) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 键盘变化监听器
     *
     * @param isShowing 是否显示
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isShowing) {
        Logger.logInfo("ZhiyinActivity", "isShowing=" + isShowing);
        // Scrolls only on the change from hidden to shown, not on repeated reports that the
        // keyboard is shown.
        if (isShowing && !showing) {
            scrollToBottom();
        }
        showing = isShowing;
    }

    @Override
    public void onTouchMove(int scrollY, int oldScrollY) {
        // Dragging the list hides the keyboard while it is up.
        if (showing) {
            KeyboardUtil.hideKeyboard(contentEdit);
        }
    }

    /**
     * 返回
     *
     * @param v View
     */
    @Override
    public void onBack(View v) {
        MainActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity, and super.onBackPressed is never called.
        MainActivity.start(this);
    }

    /**
     * 所有点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send_iv:
                presenter.sendDraft();
                break;
            case R.id.chat_faq_tv:
                presenter.sendGreeting();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("ZhiyinActivity", "onDestroy");
        if (keyboardListener != null) {
            KeyboardUtil.removeKeyboardListener(this, keyboardListener);
        }
        // Undoes what the init methods set up: the keyboard listener, the presenter's work, the
        // popup and the broadcast receiver.
        presenter.onDestroy();
        morePopup.dismiss();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ends the presenter's current work and clears the shown messages before switching rooms.
        // The list is then reloaded using the new extras.
        presenter.onDestroy();
        if (adapter != null && adapter.getData() != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        // The same adapter, receiver and presenter go on serving the new room; only roomId,
        // roomType and seq change before the reload, which follows the same rule as initData.
        roomId = intent.getLongExtra("room_id", 0);
        roomType = intent.getIntExtra("room_type", 0);
        seq = intent.getLongExtra("id", -1);
        if (seq > 0) {
            recyclerView.startLoadMore();
        } else {
            recyclerView.startRefresh();
        }
    }
}
