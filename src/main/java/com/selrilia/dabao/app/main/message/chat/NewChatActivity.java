/*
 * Drives one chat screen. It reads the room id, room type, company id, optional message id and
 * status from the launch intent, and shows or hides the input and tool areas by room type.
 * Loading, sending and message actions go to a ChatPresenter, which calls back through the
 * ChatView methods here to fill the list. The ChatAdapter is built on the first
 * showMessagesAndScroll and reused after that, so most list code checks it for null. The bottom
 * panel (voice recorder or face pages) and the soft keyboard share the flags moreLayoutShown and
 * keyboardShown, and setMoreDetailSelect and onKeyboardVisibilityChanged coordinate them so that
 * opening one closes the other. Local broadcasts, screen results under request codes 1 to 5, and
 * the record-permission flow keep the list and header current.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.file.FileSystemActivity;
import com.selrilia.dabao.app.common.picture.PictureActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.RobotEditActivity;
import com.selrilia.dabao.app.main.message.chat.detail.ChatDetailActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.dabao.app.main.message.chat.filedetail.FileDetailActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.RecordActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.ShortVideoActivity;
import com.selrilia.dabao.app.main.message.chat.video.VideoActivity;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.FileChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.view.MyLinearLayoutManager;
import com.selrilia.dabao.manager.view.VideoPopupWindow;
import com.selrilia.dabao.manager.view.more.MorePopupWindow;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.KeyboardUtil;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.FaceManager;
import com.selrilia.dabao.view.EllipsizeTextView;
import com.selrilia.dabao.view.RecordView;
import com.veldevel.lib.util.FileTypeUtil;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.NoScrollGridView;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.ViewState;
import com.veldevel.lib.view.refresh.preset.XPresetRecyclerView;
import com.veldevel.net.Face;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the ChatView for ChatPresenter, the click listener for its own buttons, the dismiss
 * listener of the message menu, the keyboard listener registered in initViews, and the touch-move
 * listener of the message list.
 */
public class NewChatActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
        ChatView, KeyboardUtil.KeyboardListener, XPresetRecyclerView.TouchMoveListener {

    /**
     * roomId, roomType and companyId together identify the open session. Room-specific broadcasts
     * only act when all three match, and onNewIntent overwrites them.
     */
    private long roomId;                    //房间号
    private int roomType;                   //房间类型
    private long companyId;                 //公司id
    /**
     * Taken from the "id" extra, and -1 when that extra is absent. A positive value makes initData
     * start in the load-more state and keeps the first load from jumping to the bottom. It is also
     * the fallback bound in getBoundId.
     */
    private long messageId;
    private int cursorPosition;             //@编辑框光标位置
    /**
     * Taken from the "status" extra, and 3 when that extra is absent. Only the value 4 has any
     * effect here, through disableInputForStatus for nearby rooms.
     */
    private int status;
    /**
     * True while a bottom panel is wanted. It can be true while moreDetailLayout is still hidden,
     * waiting for the keyboard to close before onKeyboardVisibilityChanged reveals it.
     */
    private boolean moreLayoutShown;
    /**
     * Holds the last state reported to onKeyboardVisibilityChanged. setMoreDetailSelect and
     * onTouchMove use it to decide whether the keyboard must be hidden first.
     */
    private boolean keyboardShown;

    private EllipsizeTextView chatNameView;
    private TextView chatNameCountView;
    private ImageView chatDetailView;
    private XPresetRecyclerView chatRecyclerView;
    private LinearLayout contentLayout;
    private ClearEditText contentEditText;
    private LinearLayout moreLayout;
    private ImageView sendView;
    private FrameLayout moreDetailLayout;
    /**
     * Tool icons by index, as bound in initVariables: 0 voice, 1 face, 2 picture, 3 short video, 4
     * video call, 5 file. setMoreDetailSelect only opens a panel for indexes 0 and 1.
     */
    private ImageView moreIcons[] = new ImageView[6];
    private RecordView recordView;
    private LinearLayout faceLayout;

    private ChatAdapter chatAdapter;
    private ImageView facePackage1View;
    private ImageView facePackage2View;
    private ViewPager faceViewPager;
    private LinearLayout pointsLayout;
    private ImageView[] pointViews;
    private int facePageCount;
    /**
     * Set by setUserInfo and reset in onNewIntent. When a company id is set, it decides whether
     * the detail button opens RobotEditActivity or MemberEditActivity.
     */
    private boolean isRobotChat = false;
    /**
     * Read from the layout before anything changes it, so that onNewIntent can restore the hint
     * after disableInputForStatus has replaced it.
     */
    private CharSequence defaultHint;

    private ChatPresenter chatPresenter;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Kept as a field so a long press can freeze list scrolling while the message menu is open,
     * and onDismiss can release it.
     */
    private MyLinearLayoutManager layoutManager;
    private VideoPopupWindow roomManager;
    private MorePopupWindow<DBChat> popupMenu;

    /**
     * {@link XPresetRecyclerView.LoadListener}
     */
    private XPresetRecyclerView.LoadListener recyclerListener = new XPresetRecyclerView.LoadListener() {
        // The refresh gesture calls chatPresenter.loadMore and the load-more gesture calls
        // chatPresenter.loadHistory. initData picks which state the list starts in, based on
        // messageId.
        @Override
        public void onRefresh() {
            chatPresenter.loadMore();
        }

        @Override
        public void onLoadMore() {
            chatPresenter.loadHistory();
        }
    };

    /**
     * {@link RefreshAdapter.OnItemClickListener}
     */
    private RefreshAdapter.OnItemClickListener<DBChat> itemClickListener = new RefreshAdapter.OnItemClickListener<DBChat>() {
        @Override
        public void onItemClick(View view, int position, DBChat chat) {
            // Taps that arrive after onDestroy has cleared the adapter, or that land on a null
            // row, are ignored.
            if (chatAdapter == null || chat == null) {
                return;
            }

            switch (chat.getType()) {
                case DBChat.TYPE_SHORT_VIDEO:
                    //短视频仅回看
                    VideoChat videoChat = null;
                    // The cast is guarded, so a TYPE_SHORT_VIDEO row that is not a VideoChat does
                    // nothing. Otherwise the video opens with false as the last argument.
                    if (chat instanceof VideoChat) {
                        videoChat = (VideoChat) chat;
                    }
                    if (videoChat != null) {
                        ShortVideoActivity.launchWithVideoChat(NewChatActivity.this, videoChat, false);
                    }
                    break;
                // Voice, audio-file and robot auto-play rows all go to openRecord, together with
                // the tapped row view and its position.
                case DBChat.TYPE_AUDIO:
                case DBChat.TYPE_AUDIO_FILE:
                case DBChat.TYPE_ROBOT_AUTO_PLAY:
                    chatPresenter.openRecord(view, chat, position);
                    break;
                // Tapping a live video or live audio row starts a call in the current room with
                // the matching call type, whoever sent the row.
                case DBChat.TYPE_LIVE_VIDEO:
                    VideoActivity.startVideoCall(NewChatActivity.this, getRoomId(), companyId, DBChat.TYPE_LIVE_VIDEO);
                    break;
                case DBChat.TYPE_LIVE_AUDIO:
                    VideoActivity.startVideoCall(NewChatActivity.this, getRoomId(), companyId, DBChat.TYPE_LIVE_AUDIO);
                    break;
                case DBChat.TYPE_IMAGE:
                    // Images are opened by message id, unlike picture files, which are opened by
                    // path below.
                    chatPresenter.openPictureById(chat.getId());
                    break;
                case DBChat.TYPE_FILE:
                    FileChat fileChat = null;
                    if (chat instanceof FileChat) {
                        fileChat = (FileChat) chat;
                    }
                    if (fileChat != null) {
                        // A file row opens locally only if the file exists and its length is close
                        // to the recorded size. Otherwise FileDetailActivity opens with request
                        // code 3, and its OK result redraws the list in onActivityResult.
                        if (TextUtils.isEmpty(fileChat.getPath())) {
                            showErrorResId(R.string.qh_the_file_path_is_empty);
                            return;
                        }
                        File file = new File(fileChat.getPath());
                        if (file.exists() && file.isFile()) {
                            long size = file.length();
                            long fileSize = fileChat.getFileSize();
                            long diff = Math.abs(size - fileSize);
                            // The tolerance uses integer division. A local length of 1,000,000 and
                            // a recorded size of 999,500 differ by 500, which is within 1,000, so
                            // the file opens. For a file under 1,000 bytes the tolerance is 0, so
                            // only an exact match opens.
                            if (diff <= (size / 1000)) {
                                // Pictures go to the presenter's picture viewer, and any other
                                // file type goes to FilePathUtil.openFile.
                                if (FileTypeUtil.isPicture(fileChat.getPath())) {
                                    chatPresenter.openPicture(fileChat.getPath());
                                } else {
                                    FilePathUtil.openFile(NewChatActivity.this, file);
                                }
                            } else {
                                FileDetailActivity.start(NewChatActivity.this, fileChat.getPath(), fileChat.getFileId(), fileChat.getType(), fileChat.getFileSize(), 3);
                            }
                        } else {
                            FileDetailActivity.start(NewChatActivity.this, fileChat.getPath(), fileChat.getFileId(), fileChat.getType(), fileChat.getFileSize(), 3);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * {@link RefreshAdapter.OnItemLongClickListener}
     */
    private RefreshAdapter.OnItemLongClickListener<DBChat> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<DBChat>() {
        @Override
        public boolean onItemLongClick(View view, int position, DBChat chat) {
            if (chat == null) {
                return false;
            }
            //按消息类型组合菜单项标志位
            int value = 0;
            int type = chat.getType();
            // Bit 1 is set only for text, bit 2 for the listed content types, bit 4 for every
            // message, and 0x20 for eligible recent messages of your own. The combined mask goes
            // to popupMenu.
            if (type == DBChat.TYPE_TEXT) {
                value |= 1;
            }
            switch (type) {
                case DBChat.TYPE_TEXT:
                case DBChat.TYPE_IMAGE:
                case DBChat.TYPE_FILE:
                case DBChat.TYPE_MPS:
                case DBChat.TYPE_DUMI:
                case DBChat.TYPE_SHORT_VIDEO:
                case DBChat.TYPE_NOTICE_MESSAGE:
                case DBChat.TYPE_ZHIYIN_ITEM:
                    value |= 2;
                    break;
            }
            value |= 4;

            // The message age in milliseconds, measured against the device clock.
            long time = (new Date()).getTime() - chat.getDate();
            Logger.logInfo("ChatActivity", "time=" + time);
            //自己发出的两分钟之内的消息
            if (chat.getFromId() == Constant.UID && time < 120000L) {
                // Besides being under 120000 ms old, the message must be sent successfully or
                // received, and its sequence number must be above 1000000. Example: your own text
                // sent 30 seconds ago with STATE_SEND_SUCCESS and seq 1000005 gets 1 | 2 | 4 |
                // 0x20 = 0x27, while an image of yours from five minutes ago gets 2 | 4 = 6.
                if ((chat.getState() == DBChat.STATE_SEND_SUCCESS
                        || chat.getState() == DBChat.STATE_RECV)
                        && chat.getSeq() > 1000000L) {
                    value |= 0x20;
                }
            }
            // The menu is placed using the touch recorded in dispatchTouchEvent. List scrolling
            // stays off until the menu's dismiss reaches onDismiss.
            popupMenu.showAtTouch(decorView, view, value, position, chat);
            layoutManager.setScrollEnabled(false);
            return true;
        }
    };

    /**
     * {@link ChatAdapter.OnStateClickListener}
     */
    private ChatAdapter.OnStateClickListener retryListener = new ChatAdapter.OnStateClickListener() {
        @Override
        public void onStateClick(View view, final DBChat chat) {
            // Only rows in STATE_SEND_ERROR react. Confirming the dialog resends that same
            // message, and cancelling leaves it as it is.
            if (chat.getState() == DBChat.STATE_SEND_ERROR) {
                CustomDialogFragment.newInstance(getString(R.string.qh_retry_message_), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        chatPresenter.resend(chat);
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                }).show(getSupportFragmentManager());
            }
        }
    };

    /**
     * {@link MorePopupWindow.MoreActionListener}
     */
    private MorePopupWindow.MoreActionListener<DBChat> chatMenuListener = new MorePopupWindow.MoreActionListener<DBChat>() {
        @Override
        public void onCancelMute(int position, DBChat chat) {

        }

        @Override
        public void onCopy(int position, DBChat chat) {
            // Copy, relay, delete and recall share one guard: a null message reports lost data, a
            // recalled message reports an unsupported operation, and only after both checks is the
            // presenter called.
            if (chat == null) {
                showErrorResId(R.string.qh_loss_of_data);
            } else if (chat.getRecall()) {
                showErrorResId(R.string.qh_no_support_operation);
            } else {
                chatPresenter.copyMessage(chat);
            }
        }

        @Override
        public void onRelay(int position, DBChat chat) {
            if (chat == null) {
                showErrorResId(R.string.qh_loss_of_data);
            } else if (chat.getRecall()) {
                showErrorResId(R.string.qh_no_support_operation);
            } else {
                chatPresenter.forwardMessage(chat);
            }
        }

        @Override
        public void onMute(int position, DBChat chat) {

        }

        @Override
        public void onDelete(int position, DBChat chat) {
            if (chat == null) {
                showErrorResId(R.string.qh_loss_of_data);
            } else if (chat.getRecall()) {
                showErrorResId(R.string.qh_no_support_operation);
            } else {
                // The presenter deletes the message, and the row is also dropped from the
                // adapter's own list at once, without waiting for a reload.
                chatPresenter.deleteMessage(chat);
                List<DBChat> list = chatAdapter.getData();
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The row is removed by object, not by index; the position is used only for the
                // change notifications.
                list.remove(chat);
                chatAdapter.notifyItemRemoved(position);
                // After removal, the next row slides into the same position and is rebound. When
                // the deleted row was the last one, position now equals the item count, so nothing
                // is rebound.
                if (position < chatAdapter.getItemCount()) {
                    chatAdapter.notifyItemChanged(position);
                }
            }
        }

        @Override
        public void onRecall(int position, DBChat chat) {
            if (chat == null) {
                showErrorResId(R.string.qh_loss_of_data);
            } else if (chat.getRecall()) {
                showErrorResId(R.string.qh_no_support_operation);
            } else {
                // A recall is handed to updateMessageSeq together with the row position.
                chatPresenter.updateMessageSeq(position, chat);
            }
        }
    };

    /**
     * {@link ChatAdapter.OnAvatarLongClickListener}
     */
    private ChatAdapter.OnAvatarLongClickListener mentionListener = new ChatAdapter.OnAvatarLongClickListener() {
        @Override
        public boolean onAvatarLongClick(View view, DBChat chat) {
            boolean result = false;
            // A long press on an avatar mentions that sender only in group rooms. It inserts at
            // the cursor position saved by inputWatcher, with false as the third argument. Other
            // room types return false.
            if (roomType == DBSession.ROOM_TYPE_GROUP) {
                chatPresenter.addRemind(cursorPosition, chat.getFriend(), false);
                result = true;
            }
            return result;
        }
    };

    /**
     * {@link ChatAdapter.OnRecallRetryListener}
     */
    private ChatAdapter.OnRecallRetryListener textCopyListener = new ChatAdapter.OnRecallRetryListener() {
        @Override
        public void onRecallRetry(View view, DBChat chat) {
            // Only text messages can be put back into the input; setInputText also moves the
            // cursor to the end.
            if (chat instanceof TextChat) {
                setInputText(chat.getData());
            }
        }
    };

    /**
     * {@link RecordView.RecordListener}
     */
    private RecordView.RecordListener recordCallback = new RecordView.RecordListener() {
        @Override
        public void onTooShort(View recordButton, String error) {
            // A recording that is too short only shows the recorder's own error text.
            showError(error);
        }

        @Override
        public void onFinish(View view, String path, long time) {
            Logger.logInfo("ChatActivity", "path=" + path + ",time=" + time);
            // A finished recording is sent by file path; its duration is only logged.
            chatPresenter.sendRecord(path);
        }
    };

    /**
     * {@link TextWatcher}
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start is the index where the change began, and it is saved for addRemind. For a
            // single typed character, that is where the character was inserted.
            cursorPosition = start;
            // The send icon's selected state shows whether the box holds any text.
            sendView.setSelected(!TextUtils.isEmpty(contentEditText.getText().toString()));
            // Only insertions in group rooms are checked, and only when the inserted chunk is
            // exactly "@". Typing @ at index 5 gives start 5 and count 1, which opens the member
            // picker with request code 4. Pasting "a@" does not open it.
            if (count > 0 && roomType == DBSession.ROOM_TYPE_GROUP) {
                CharSequence content = s.subSequence(start, start + count);
                Logger.logInfo("ChatActivity", "text=" + content);
                if ("@".equals(content.toString())) {
                    GroupMemberActivity.startCompany(NewChatActivity.this, getRoomId(), 2, getCompanyId() > 0, 4);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * {@link BroadcastReceiver}
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.send.message.response".equals(action)) {
                // For a send result, a nonzero result is first shown as an error message. Then
                // each returned message goes to receiveMessage in order.
                int result = intent.getIntExtra("result", 0);
                if (result != 0) {
                    showMessage(ErrorMessages.getErrorMessage(NewChatActivity.this, result));
                }
                ArrayList<DBChat> chats = intent.getParcelableArrayListExtra("chat");
                if (chats != null) {
                    for (DBChat chat : chats) {
                        // A recall message with a nonzero result ends the handler. That message,
                        // and any after it in the same broadcast, are not passed on.
                        if (chat.getType() == DBChat.TYPE_RECALL && result != 0) {
                            return;
                        }
                        chatPresenter.receiveMessage(chat);
                    }
                }
            } else if ("com.selrilia.dabao.chat.all.clear".equals(action)) {
                chatPresenter.clearMessages();
            } else if ("com.selrilia.dabao.chat.info.update".equals(action)) {
                //会话信息更新
                long roomId = intent.getLongExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                long companyId = intent.getLongExtra("company_id", 0);
                Logger.logInfo("ChatActivity", "roomId=" + roomId + ",roomType=" + roomType + ",companyId=" + companyId);
                // Broadcasts for other sessions are ignored. All three ids must equal the current
                // ones, and a missing extra reads as 0.
                if (roomId == NewChatActivity.this.roomId && roomType == NewChatActivity.this.roomType && companyId == NewChatActivity.this.companyId) {
                    chatPresenter.refreshChatInfo();
                }
            } else if ("com.selrilia.dabao.chat.update".equals(action)) {
                long roomId = intent.getLongExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                long companyId = intent.getLongExtra("company_id", 0);
                Logger.logInfo("ChatActivity", "roomId=" + roomId + ",roomType=" + roomType + ",companyId=" + companyId);
                if (roomId == NewChatActivity.this.roomId && roomType == NewChatActivity.this.roomType && companyId == NewChatActivity.this.companyId) {
                    // For the current session, chat.update refreshes the header info and also
                    // loads history.
                    chatPresenter.refreshChatInfo();
                    chatPresenter.loadHistory();
                }
            } else if ("com.selrilia.dabao.chat.all.update".equals(action)) {
                // These broadcasts act whatever the room: a full update reloads the latest page,
                // and a friend update also refreshes the header info.
                chatPresenter.reloadLatest();
            } else if ("com.selrilia.dabao.friend.update".equals(action)) {
                chatPresenter.refreshChatInfo();
                chatPresenter.reloadLatest();
            } else if ("com.selrilia.dabao.company.delete.note".equals(action) || "com.selrilia.dabao.get.company.member.update".equals(action)) {
                chatPresenter.refreshChatInfo();
            } else if ("com.selrilia.dabao.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                int fileType = intent.getIntExtra("file_type", -1);
                Logger.logInfo("ChatActivity", "mChatReceiver,result=" + result + ",fileType=" + fileType);
                // Only a successful download (result 0) of FILE_TYPE_FILE redraws every row. Both
                // extras default to -1, so a broadcast missing either one is ignored.
                if (fileType == FileInfo.FILE_TYPE_FILE && result == 0) {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onTouchMove(int offsetX, int offsetY) {
        /* 当触摸滑动时，隐藏底部布局*/
        if (moreLayoutShown && moreDetailLayout.isShown()) {
            clearMoreSelection();
            moreLayoutShown = false;
            moreDetailLayout.setVisibility(View.GONE);
        }
        // The keyboard is hidden as well; keyboardShown is updated later, when
        // onKeyboardVisibilityChanged is called.
        if (keyboardShown) {
            KeyboardUtil.hideKeyboard(contentEditText);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses the views found in initVariables. Defaults are room id 0, company id 0, room type
        // 0, message id -1 and status 3.
        Intent intent = getIntent();
        roomId = intent.getLongExtra("room_id", 0);
        roomType = intent.getIntExtra("room_type", 0);
        companyId = intent.getLongExtra("company_id", 0);
        messageId = intent.getLongExtra("id", -1);
        status = intent.getIntExtra("status", 3);
        // Single rooms show the detail button, input and tools, including the video call icon.
        // Group rooms hide the video call icon. Nearby rooms hide the tool row and the voice and
        // face icons, and may lock the input. Any other type hides the detail button, input and
        // tools.
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            chatDetailView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            chatDetailView.setImageResource(R.mipmap.icon_tab_me_focus);
            moreIcons[4].setVisibility(View.VISIBLE);
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            chatDetailView.setImageResource(R.mipmap.icon_chat_group);
            moreIcons[4].setVisibility(View.GONE);
        } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
            chatDetailView.setVisibility(View.VISIBLE);
            chatDetailView.setImageResource(R.mipmap.icon_tab_me_focus);
            moreLayout.setVisibility(View.GONE);
            moreIcons[0].setVisibility(View.GONE);
            moreIcons[1].setVisibility(View.GONE);
            disableInputForStatus();
        } else {
            chatDetailView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }

        chatRecyclerView.setHasFixedSize(true);
        layoutManager = new MyLinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);
        // The video popup is built once with the current ids, and onNewIntent later updates them
        // through setIds. The company id is narrowed to int here.
        roomManager = new VideoPopupWindow(this, roomId, (int) companyId);
        popupMenu = new MorePopupWindow<>(this);
        // Dismissing the popup menu calls onDismiss, which turns list scrolling back on.
        popupMenu.setOnDismissListener(this);
        popupMenu.setActionListener(chatMenuListener);
        chatPresenter = new ChatPresenter(this, this);
        // With a message id the list starts in its load-more state, otherwise in its refresh
        // state; recyclerListener turns these into presenter calls.
        if (messageId > 0) {
            chatRecyclerView.startLoadMore();
        } else {
            chatRecyclerView.startRefresh();
        }
        initFacePanel();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        // Every view used by initViews, initData and the listeners is looked up here. The hint is
        // captured before disableInputForStatus can change it.
        setContentView(R.layout.activity_new_chat);
        chatNameView = (EllipsizeTextView) findViewById(R.id.chat_name_tv);
        chatNameCountView = (TextView) findViewById(R.id.chat_name_count_tv);
        chatDetailView = (ImageView) findViewById(R.id.chat_detail_iv);
        chatRecyclerView = (XPresetRecyclerView) findViewById(R.id.chat_recycler);
        contentLayout = (LinearLayout) findViewById(R.id.chat_content_layout);
        contentEditText = (ClearEditText) findViewById(R.id.chat_content_et);
        defaultHint = contentEditText.getHint();
        moreLayout = (LinearLayout) findViewById(R.id.tab_chat_more_layout);
        sendView = (ImageView) findViewById(R.id.chat_send_iv);
        moreIcons[0] = (ImageView) findViewById(R.id.chat_audio_iv);
        moreIcons[1] = (ImageView) findViewById(R.id.chat_face_iv);
        moreIcons[2] = (ImageView) findViewById(R.id.chat_more_picture_iv);
        moreIcons[3] = (ImageView) findViewById(R.id.chat_more_short_video_iv);
        moreIcons[4] = (ImageView) findViewById(R.id.chat_more_video_iv);
        moreIcons[5] = (ImageView) findViewById(R.id.chat_more_file_iv);
        moreDetailLayout = (FrameLayout) findViewById(R.id.chat_more_detail_layout);
        recordView = (RecordView) findViewById(R.id.chat_more_detail_record_iv);
        faceLayout = (LinearLayout) findViewById(R.id.chat_more_detail_face_layout);
        facePackage1View = (ImageView) findViewById(R.id.face_package_1);
        facePackage2View = (ImageView) findViewById(R.id.face_package_2);
        faceViewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.points);
    }

    @Override
    protected void initViews() {
        chatDetailView.setOnClickListener(this);
        chatRecyclerView.setOnPresetClickListener(recyclerListener);
        chatRecyclerView.setOnScrollListener(this);
        sendView.setOnClickListener(this);
        // All six tool icons share onClick.
        for (ImageView imageView : moreIcons) {
            imageView.setOnClickListener(this);
        }
        contentEditText.addTextChangedListener(inputWatcher);
        recordView.setOnRecordListener(recordCallback);
        facePackage1View.setOnClickListener(this);
        facePackage2View.setOnClickListener(this);
        // The returned listener is kept so that onDestroy can remove it.
        keyboardListener = KeyboardUtil.addKeyboardListener(this, this);
    }

    @Override
    protected void initListeners() {
        // The receiver is registered on the app-local broadcast bus and handles every action
        // listed here; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.send.message.response");
        filter.addAction("com.selrilia.dabao.chat.info.update");
        filter.addAction("com.selrilia.dabao.friend.update");
        filter.addAction("com.selrilia.dabao.chat.update");
        filter.addAction("com.selrilia.dabao.chat.all.update");
        filter.addAction("com.selrilia.dabao.file.download.response");
        filter.addAction("com.selrilia.dabao.company.delete.note");
        filter.addAction("com.selrilia.dabao.get.company.member.update");
        filter.addAction("com.selrilia.dabao.chat.all.clear");
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is the same number passed as the last argument to PictureActivity.start. Only
            // the first path in select_list is sent, along with the full_image flag.
            case 1:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("select_list");
                    boolean isOriginalPic = data.getBooleanExtra("full_image", false);
                    if (list != null && !list.isEmpty()) {
                        chatPresenter.sendImage(list.get(0), isOriginalPic);
                    }
                }
                break;
            case 2:
                // Code 2 is the number passed to FileSystemActivity.start; the chosen path is sent
                // as a file.
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("path");
                    chatPresenter.sendFile(path);
                }
                break;
            case 3:
                // Code 3 is the number passed to FileDetailActivity.start in itemClickListener; an
                // OK result redraws all rows.
                if (resultCode == RESULT_OK) {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                //@同事,修改选中目标名称
                if (resultCode == RESULT_OK && data != null) {
                    DBFriend friend = data.getParcelableExtra("friend");
                    chatPresenter.addRemind(cursorPosition, friend, true);
                }
                break;
            case 5:
                //录像回传
                if (resultCode == RESULT_OK) {
                    String ivPath = data.getStringExtra("iv_path");
                    String videoPath = data.getStringExtra("path");
                    int totalTime = data.getIntExtra("total_time", 0);
                    chatPresenter.sendShotVideo(ivPath, videoPath, totalTime);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // True when the title shows a member count, which setTitle does for any count other than
        // -1. It chooses the group or the single statistics page for the actions below.
        boolean activity = chatNameCountView.getVisibility() == View.VISIBLE;
        switch (v.getId()) {
            case R.id.chat_face_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_YUYINLIAOTIAN, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_YUYINLIAOTIAN, this);
                }
                // A second tap on a selected face icon closes the panel, because the panel opens
                // only when the icon was not yet selected.
                setMoreDetailSelect(1, !v.isSelected());
                break;
            case R.id.chat_audio_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_YUYINLIAOTIAN, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_YUYINLIAOTIAN, this);
                }
                // Below API 23 the record panel toggles here. On API 23 and up the permission is
                // asked for, and the panel opens from onRecordGranted.
                if (Build.VERSION.SDK_INT < 23) {
                    setMoreDetailSelect(0, !v.isSelected());
                } else {
                    // The voice and storage permissions are both requested under code 1. The
                    // outcome reaches onRecordGranted or onRecordDenied through
                    // onRequestPermissionsResult.
                    MPermissions.requestPermissions(this, 1, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.chat_more_picture_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_FASONGTUPIAN, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_FASONGTUPIAN, this);
                }

                PictureActivity.start(this, null, 1, 1);
                // Picking a picture, a file or a short video leaves the screen, so all tool icons
                // are deselected; their results come back through onActivityResult.
                clearMoreSelection();
                break;
            case R.id.chat_more_video_iv:
                // The video call entry always logs to the single-chat page, and hides the keyboard
                // before showing the call popup.
                DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_YINSHIPINLIAOTIAN, this);
                KeyboardUtils.hideKeyboard(this);
                roomManager.show(decorView);
                clearMoreSelection();
                break;
            case R.id.chat_more_file_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_FASONGWENJIAN, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_FASONGWENJIAN, this);
                }

                FileSystemActivity.start(this, 2);
                clearMoreSelection();
                break;
            case R.id.chat_send_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_WENZILIAOTIAN, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_WENZILIAOTIAN, this);
                }

                chatPresenter.sendDraft();
                break;
            case R.id.chat_detail_iv:
                if (activity) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNXIANGQING, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_HAOYOUXIANGQING, this);
                }
                // With a company id, the detail button opens the robot editor or the member
                // editor, depending on isRobotChat. Without one, nearby rooms open the friend
                // detail with the shown name, and other rooms open the chat detail.
                if (getCompanyId() > 0) {
                    if (isRobotChat) {
                        RobotEditActivity.start(this, roomId, getCompanyId(), 2, false);
                    } else {
                        MemberEditActivity.startFromChat(this, getCompanyId(), roomId, true);
                    }
                } else {
                    if (roomType == DBSession.ROOM_TYPE_NEAR) {
                        FriendDetailActivity.start(this, roomId, chatNameView.getText().toString());
                    } else {
                        ChatDetailActivity.start(this, roomId, roomType, companyId);
                    }
                }
                break;
            case R.id.chat_more_short_video_iv:
                RecordActivity.start(this, 5);
                clearMoreSelection();
                break;
            case R.id.face_package_1:
                faceViewPager.setCurrentItem(0);
                break;
            case R.id.face_package_2:
                // The second face package button jumps to page index 3 of the face pager, and the
                // first jumps to index 0.
                faceViewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("ChatActivity", "onDestroy");
        // Teardown releases the keyboard listener, the presenter, both popups and the receiver
        // before super.onDestroy. chatAdapter is nulled, so later callbacks such as
        // notifyItemChanged or a row tap find no adapter and return.
        if (keyboardListener != null) {
            KeyboardUtil.removeKeyboardListener(this, keyboardListener);
        }
        chatPresenter.onDestroy();
        roomManager.dismiss();
        popupMenu.dismiss();
        chatAdapter = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Re-enables the scrolling that itemLongClickListener turned off when it opened the menu.
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(true);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isShowing) {
        Logger.logInfo("ChatActivity", "isShowing=" + isShowing + ",mMoreLayoutShow=" + moreLayoutShown);
        //用户手动收起键盘或者底部布局弹出
        if (!isShowing) {
            // If a panel was requested while the keyboard was up, setMoreDetailSelect left
            // moreDetailLayout hidden. It is shown here, and the list jumps to the last row.
            if (moreLayoutShown && !moreDetailLayout.isShown()) {
                moreDetailLayout.setVisibility(View.VISIBLE);
                scrollToLastItem();
            }
        } else {
            /*当底部布局已经弹出并且显示的情况下键盘已经显示，此回调不再调用滚动布局*/
            if (moreLayoutShown && moreDetailLayout.isShown()) {
                // The panel and the icon selection are cleared, so the panel and the keyboard do
                // not stay open together.
                clearMoreSelection();
                moreDetailLayout.setVisibility(View.GONE);
                moreLayoutShown = false;
                scrollToLastItem();
            } else if (!keyboardShown) {
                scrollToLastItem();
            }
        }
        // Updated last, so the checks above compare against the previous state.
        keyboardShown = isShowing;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another session. The presenter is shut down, the robot flag and
        // input lock are reset, the ids are reread from the new intent, and then the presenter is
        // initialised again.
        chatPresenter.onDestroy();
        isRobotChat = false;
        moreIcons[0].setVisibility(View.VISIBLE);
        moreIcons[1].setVisibility(View.VISIBLE);
        contentEditText.setEnabled(true);
        contentEditText.setHint(defaultHint);
        roomId = intent.getLongExtra("room_id", 0);
        roomType = intent.getIntExtra("room_type", 0);
        companyId = intent.getLongExtra("company_id", 0);
        messageId = intent.getLongExtra("id", -1);
        status = intent.getIntExtra("status", 3);
        // Same room-type layout as initData, except that group rooms also force the detail button
        // visible here, and nearby rooms leave the detail button as it was.
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            chatDetailView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            chatDetailView.setImageResource(R.mipmap.icon_tab_me_focus);
            moreIcons[4].setVisibility(View.VISIBLE);
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            chatDetailView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            chatDetailView.setImageResource(R.mipmap.icon_chat_group);
            moreIcons[4].setVisibility(View.GONE);
        } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
            moreLayout.setVisibility(View.GONE);
            moreIcons[0].setVisibility(View.GONE);
            moreIcons[1].setVisibility(View.GONE);
            disableInputForStatus();
        } else {
            chatDetailView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
        // The video popup picks up the new ids. The adapter reloads only if an earlier load
        // already created it.
        roomManager.setIds(roomId, (int) companyId);
        chatPresenter.init();
        if (chatAdapter != null) {
            chatAdapter.reloadMessages();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions receives the result before super and calls the method annotated for request
        // code 1.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback through the presenter is stopped whenever the screen stops.
        chatPresenter.stopPlayback();
    }

    @Override
    public int getRoomType() {
        return roomType;
    }

    @Override
    public long getBoundId(boolean isUp) {
        List<DBChat> list = getMessages();
        // With rows, isUp returns the id of the first row and otherwise the id of the last row.
        // With no rows it returns messageId - 1: -2 when there is no id extra, and 41 when the
        // screen was opened for message 42.
        if (list == null || list.isEmpty()) {
            return messageId - 1;
        } else {
            return isUp ? list.get(0).getId() : list.get(list.size() - 1).getId();
        }
    }

    @Override
    public void notifyItemChanged(int index) {
        // A no-op when no adapter exists, before the first load or after onDestroy.
        if (chatAdapter != null) {
            chatAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void setUserInfo(DBUserInfo user) {
        // A user whose type passes AccountUtil.isTypeD, or whose account is exactly 32 characters
        // long, gets no input or tools, and isRobotChat changes what the detail button opens.
        // Nothing is undone here for other users; onNewIntent does that.
        if (user != null && (AccountUtil.isTypeD(user.getType()) || user.getAccount().length() == 32)) {
            moreLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            isRobotChat = true;
        }
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public void setInputText(String text) {
        // Null becomes empty text, and the cursor is placed at the end.
        if (text == null) {
            text = "";
        }
        contentEditText.setText(text);
        contentEditText.setSelection(text.length());
    }

    @Override
    public String getInputText() {
        return contentEditText.getText().toString();
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public void setTitle(String name, long count) {
        chatNameView.setVisibility(View.VISIBLE);
        // A count of -1 hides the count view, which also makes onClick log to the single-chat
        // page. Any other count, 0 included, appears as text such as "(12)", formatted in the
        // default locale.
        if (count == -1) {
            chatNameCountView.setVisibility(View.GONE);
        } else {
            chatNameCountView.setVisibility(View.VISIBLE);
            chatNameCountView.setText(String.format(Locale.getDefault(), "(%d)", count));
        }
        chatNameView.setText(name);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded before normal dispatch, so popupMenu has the last touch position
        // when a long press opens it.
        popupMenu.recordTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public List<DBChat> getMessages() {
        // Null until the first showMessagesAndScroll, and null again after onDestroy.
        return chatAdapter != null ? chatAdapter.getData() : null;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return chatAdapter;
    }

    @Override
    public void showMessages(List<DBChat> list, boolean down) {
        // The list state comes from this page alone: a null or empty page marks NO_MORE in the
        // given direction, and anything else marks NORMAL.
        if (list == null || list.isEmpty()) {
            chatRecyclerView.setState(ViewState.NO_MORE, down);
        } else {
            chatRecyclerView.setState(ViewState.NORMAL, down);
        }

        // With no rows yet, the page becomes the whole data set. It scrolls to the bottom only
        // when no message id was given.
        if (chatAdapter == null || chatAdapter.getData() == null
                || chatAdapter.getData().isEmpty()) {
            //首次载入
            showMessagesAndScroll(list, messageId <= 0, false);
        } else {
            if (list == null || list.isEmpty()) {
                return;
            }
            List<DBChat> messages = chatAdapter.getData();
            // Pages loaded downward go in front of the current rows, and other pages go after
            // them. For a 20-row page put in front, scrolling to position 20 keeps the row that
            // was on top before still at the top.
            if (down) {
                messages.addAll(0, list);
            } else {
                messages.addAll(list);
            }
            chatAdapter.notifyDataSetChanged();
            if (down) {
                layoutManager.scrollToPositionWithOffset(list.size(), 0);
            }
        }
    }

    @Override
    public void showMessagesAndScroll(List<DBChat> list, boolean scroll, boolean force) {
        Logger.logInfo("ChatActivity", "setAdapter,move=" + scroll + ",check=" + force);
        // Any refresh or load-more spinner is stopped first.
        chatRecyclerView.stopLoading();

        // The adapter is built once and wired to all five row listeners. Later calls only sync its
        // chat mode with roomType and replace the data.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(this, list, roomType);
            chatAdapter.setOnItemClickListener(itemClickListener);
            chatAdapter.setOnItemLongClickListener(itemLongClickListener);
            chatAdapter.setStateClickListener(retryListener);
            chatAdapter.setAvatarLongClickListener(mentionListener);
            chatAdapter.setRecallRetryListener(textCopyListener);
            chatRecyclerView.setAdapter(chatAdapter);
        } else {
            if (chatAdapter.getChatMode() != roomType) {
                chatAdapter.setChatMode(roomType);
            }
            chatAdapter.setData(list);
        }
        // When scroll is set, the list jumps to the last row, for example index 14 with 15 rows.
        // Without it, force scrolls only while the list can still load more.
        if (scroll) {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        } else if (force && chatRecyclerView.canLoadMore()) {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void showError(String error) {
        // Both error and loading end stop the list spinner before the base class handles them.
        chatRecyclerView.stopLoading();
        super.showError(error);
    }

    @Override
    public void hideLoading() {
        chatRecyclerView.stopLoading();
        super.hideLoading();
    }

    @Override
    public void setFriend(boolean friend) {
        // setFriend(false) hides the detail button, and true shows it.
        chatDetailView.setVisibility(friend ? View.VISIBLE : View.GONE);
    }

    @PermissionGrant(1)
    public void onRecordGranted() {
        // On API 23 and up, onClick reaches the voice panel only through here after the grant. The
        // panel toggles against the voice icon's current selection.
        setMoreDetailSelect(0, !moreIcons[0].isSelected());
    }

    @PermissionDenied(1)
    public void onRecordDenied() {
        // Denial shows an error and deselects every tool icon, without changing the panel's
        // visibility.
        showErrorResId(R.string.qh_no_record_permission);
        clearMoreSelection();
    }

    /**
     * 展示底部布局
     */
    private void setMoreDetailSelect(int index, boolean isShow) {
        Logger.logInfo("ChatActivity", "setMoreDetailSelect, index=" + index + ",select=" + isShow);
        // All icons are deselected first, so at most one stays selected. Index 0 shows the
        // recorder and index 1 the face pages; any other index only selects its icon.
        clearMoreSelection();
        if (isShow) {
            moreIcons[index].setSelected(true);
            if (index == 0) {
                recordView.setVisibility(View.VISIBLE);
                faceLayout.setVisibility(View.GONE);
            } else if (index == 1) {
                recordView.setVisibility(View.GONE);
                faceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            recordView.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
        }
        moreLayoutShown = isShow;

        // When opening with the keyboard up, only the keyboard is hidden here, and
        // onKeyboardVisibilityChanged then reveals the panel. Closing hides the panel at once.
        if (moreLayoutShown) {
            if (keyboardShown) {
                KeyboardUtil.hideKeyboard(contentEditText);
            } else {
                moreDetailLayout.setVisibility(View.VISIBLE);
                scrollToLastItem();
            }
        } else {
            moreDetailLayout.setVisibility(View.GONE);
            scrollToLastItem();
        }
    }

    private void disableInputForStatus() {
        // Only status 4 locks the box and swaps the hint for an error string. The lock stays until
        // onNewIntent re-enables the box.
        if (status == 4) {
            contentEditText.setEnabled(false);
            contentEditText.setHint(getString(R.string.error_msg_107018));
        }
    }

    private void clearMoreSelection() {
        for (ImageView imageView : moreIcons) {
            imageView.setSelected(false);
        }
    }

    public static void start(Context context, long roomId, int roomType) {
        // Starts the session with company id 0.
        start(context, roomId, roomType, 0);
    }

    public static void start(Context context, long roomId, int roomType, long companyId) {
        context.startActivity(createIntent(context, roomId, roomType, companyId));
    }

    public static void startWithId(Context context, long roomId, int roomType, long companyId, long messageId) {
        Intent intent = createIntent(context, roomId, roomType, companyId);
        // The id extra becomes messageId in initData, which changes the first load to load-more
        // and gives getBoundId its fallback.
        intent.putExtra("id", messageId);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, long roomId, int roomType, long companyId) {
        Intent intent = new Intent(context, NewChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        intent.putExtra("company_id", companyId);
        return intent;
    }

    private void scrollToLastItem() {
        // Does nothing before the adapter exists.
        if (chatAdapter != null && chatRecyclerView != null) {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    public void initFacePanel() {
        // Splits all faces into pages of 8 grids, with one indicator dot per page. For 20 faces,
        // ceil(20 / 8.0) = 3 pages; with no faces there are no pages and no dots.
        FaceManager manager = FaceManager.getInstance(this);
        List<Face> faces = manager.getFaces();
        int pageCount = 8;

        facePageCount = (int) Math.ceil(faces.size() * 1.0 / pageCount);
        final List<View> viewPagerItems = new ArrayList<>();
        for (int i = 0; i < facePageCount; i++) {
            final NoScrollGridView gridView = (NoScrollGridView) View.inflate(this, R.layout.chat_show_face_new_gv, null);
            gridView.setAdapter(new FaceAdapter(this, faces, i, pageCount));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    Object object = gridView.getItemAtPosition(i);
                    if (null != object && object instanceof Face) {
                        Face face = (Face) object;
                        // A tap sends the face's theme, index and name as a TYPE_NEW_FACE_MESSAGE.
                        chatPresenter.sendStructuredText(face.getTheme(), face.getIndex(), face.getName(), DBChat.TYPE_NEW_FACE_MESSAGE);
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                    Object object = gridView.getItemAtPosition(i);
                    if (null != object && object instanceof Face) {
                        Face face = (Face) object;
                        // A long press hands the face and its grid position to showGif. Returning
                        // true stops the grid from also treating the press as a tap that would
                        // send the face.
                        chatPresenter.showGif(face, i);
                        return true;
                    }
                    return false;
                }
            });

            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Logger.logInfo("ChatActivity", "onTouch: down");
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Lifting or cancelling the touch calls stopShowGif. The listener
                            // returns false, so the grid still handles taps and long presses.
                            chatPresenter.stopShowGif();
                            break;
                    }
                    return false;
                }
            });

            viewPagerItems.add(gridView);
        }
        FaceViewPagerAdapter faceViewPagerAdapter = new FaceViewPagerAdapter(viewPagerItems);
        faceViewPager.setAdapter(faceViewPagerAdapter);
        pointViews = new ImageView[facePageCount];
        for (int i = 0; i < facePageCount; i++) {
            pointViews[i] = new ImageView(this);
            // The first dot starts as chosen, and every dot after it gets a 5 px left margin.
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.drawable.indicator_face_chosen);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.indicator_face_unchosen);
            }
            pointViews[i].setPadding(8, 8, 8, 8);

            if (i == 0) {
                pointsLayout.addView(pointViews[i]);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 0, 0);
                pointViews[i].setLayoutParams(params);
                pointsLayout.addView(pointViews[i]);
            }

        }

        faceViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // On each page change, every dot is redrawn, and only the selected page's dot is
                // marked as chosen.
                for (int i = 0; i < facePageCount; i++) {
                    if (i == position) {
                        pointViews[i].setBackgroundResource(R.drawable.indicator_face_chosen);
                    } else {
                        pointViews[i].setBackgroundResource(R.drawable.indicator_face_unchosen);
                    }
                }
            }
        });
    }
}
