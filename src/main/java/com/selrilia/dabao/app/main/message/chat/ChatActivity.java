/*
 * Runs one conversation screen: a message list that loads older and newer pages, a text input, a
 * bottom panel for voice recording and face stickers, and launchers for pictures, short video,
 * calls and files. The activity is the view for ChatPresenter. Listeners pass user actions to the
 * presenter, and the presenter calls back into setAdapter, addMessages, showTitle, setRoomInfo and
 * the other view methods. The room's identity (roomId, roomType, companyId) comes from the
 * starting Intent in initData, or from a fresh Intent in onNewIntent. Local broadcasts are matched
 * against that identity to decide whether to reload. Child screens report back through
 * onActivityResult using request codes 1 to 5, and the record permission comes back through
 * request code 1. Keyboard and bottom-panel visibility are kept consistent through the
 * moreLayoutShown and keyboardShowing flags.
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
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.chat.ChatManager;
import com.selrilia.dabao.manager.chat.menu.ListAdapter;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.ConfirmDialog;
import com.selrilia.dabao.app.common.file.FileSystemActivity;
import com.selrilia.dabao.app.common.picture.PictureActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.RobotEditActivity;
import com.selrilia.dabao.app.main.message.chat.detail.ChatDetailActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.dabao.app.main.message.chat.filedetail.FileDetailActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.RecordActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.ShortVideoActivity;
import com.selrilia.dabao.app.main.message.chat.video.VideoActivity;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.util.ChatUtil;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.FaceManager;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.KeyboardUtil;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.message.FileMessage;
import com.selrilia.dabao.entity.message.ShareMessage;
import com.selrilia.dabao.entity.message.ShortVideoMessage;
import com.selrilia.dabao.entity.db.ChatMessage;
import com.selrilia.dabao.entity.db.ChatRoomInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.FriendInfo;
import com.selrilia.dabao.view.EllipsizeTextView;
import com.selrilia.dabao.view.RecordView;
import com.veldevel.lib.util.FileTypeUtil;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.selrilia.net.Face;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatView, KeyboardUtil.KeyboardListener, PullRefreshLayout.OnScrollListener{
    private static final String TAG = "ChatActivity";

    private EllipsizeTextView nameTv;//聊天对象名字
    private TextView nameCountTv;
    private ImageView detailIv;//详情
    private PullRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    //底部输入区域
    private LinearLayout contentLayout;
    private ClearEditText contentEt;//输入框
    private ImageView sendIv;//发送按钮
    private LinearLayout moreLayout;//更多区域
    /**
     * Index order follows initView: 0 audio, 1 face, 2 picture, 3 short video, 4 video call, 5
     * file. showMoreDetail and onNewIntent address icons by these indexes.
     */
    private ImageView[] moreIcons = new ImageView[6];
    private FrameLayout moreDetailLayout;
    private RecordView recordView;
    private LinearLayout faceLayout;
    private ImageView facePackage1;
    private ImageView facePackage2;
    private ViewPager facePager;
    private LinearLayout pointsLayout;
    /**
     * One indicator dot per face page, sized to facePageCount in initFaces and recoloured by the
     * pager's page-change listener.
     */
    private ImageView[] pointImages;
    private int facePageCount;

    private ChatPresenter presenter;
    private ChatAdapter adapter;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private LinearLayoutManager layoutManager;
    private ChatManager chatManager;
    /**
     * Long-press menu for messages. It receives every touch through dispatchTouchEvent and reports
     * the chosen action to messageActionListener.
     */
    private ListAdapter<ChatMessage> itemMenuHelper;

    private long roomId;//会话id
    private int roomType;//会话类型
    private long companyId;//企业id
    /**
     * Target message id from the "id" extra, -1 when absent. A positive value makes the first load
     * start from it (see getEdgeMessageId) and use autoLoad instead of autoRefresh.
     */
    private long messageId;
    /**
     * Start offset of the most recent text change in contentEt, recorded by inputWatcher. Mentions
     * inserted by selectListener and by the member-picker result are placed there.
     */
    private int cursorPosition;//输入框光标
    /**
     * Read from the "status" extra with default 3. Only updateInputState checks it, and it
     * disables input when the value is 4.
     */
    private int status;
    /**
     * Becomes true only in setRoomInfo and is never set back to false. While true, the detail
     * button opens the robot editor instead of the member editor.
     */
    private boolean inputDisabled = false;
    /**
     * Wanted state of the bottom panel. It can be true while the panel is still hidden, waiting
     * for the keyboard to close in onKeyboardVisibilityChanged.
     */
    private boolean moreLayoutShown;
    /**
     * Last keyboard state reported by KeyboardUtil. It is updated at the end of
     * onKeyboardVisibilityChanged so the method can compare against the previous state.
     */
    private boolean keyboardShowing;

    //下拉监听
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling down asks the presenter for messages before the first one shown; addMessages
            // with top=true then prepends them.
            presenter.loadPrevious();
        }
    };
    //上拉加载
    private PullRefreshLayout.OnLoadListener loadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Pulling up asks for messages after the last one shown, which addMessages appends.
            presenter.loadNext();
        }
    };
    //item点击事件
    private RefreshAdapter.OnItemClickListener<ChatMessage> itemClickListener = new RefreshAdapter.OnItemClickListener<ChatMessage>() {
        @Override
        public void onItemClick(View view, int position, ChatMessage data) {
            // The adapter can be null after onDestroy, so late clicks are ignored.
            if (adapter == null || data == null) return;
            switch (data.getType()) {
                // These three types are all handed to the presenter's generic click handling
                // together with the view and position.
                case 1:
                case 4:
                case 28:
                    presenter.onMessageClick(view, data, position);
                    break;
                case 2:
                    presenter.playAudio(data.getId());
                    break;
                case 3://文件单击，有文件且大小相差不多就打开文件，否则进入文件详情（下载）
                    FileMessage fileMessage = null;
                    if (data instanceof FileMessage) {
                        fileMessage = (FileMessage) data;
                    }
                    if (fileMessage != null) {
                        if (TextUtils.isEmpty(fileMessage.getPath())) {
                            showToast(R.string.qh_the_file_path_is_empty);
                            return;
                        }
                        File file = new File(fileMessage.getPath());
                        // Opens the local file only if it exists and its length is within 0.1% of
                        // the recorded size, using integer division. Example: length 500000 gives
                        // tolerance 500, so a recorded size of 500600 (difference 600) goes to the
                        // detail screen instead. Files under 1000 bytes get tolerance 0 and must
                        // match exactly.
                        if (!file.exists() || !file.isFile() || Math.abs(file.length() - fileMessage.getSize()) > file.length() / 1000) {
                            // Request code 3. When the detail screen returns RESULT_OK,
                            // onActivityResult redraws the list so the new file state shows.
                            FileDetailActivity.start(ChatActivity.this, fileMessage.getPath(), fileMessage.getFileName(), fileMessage.getType(), fileMessage.getSize(), 3);
                        } else {
                            String path = fileMessage.getPath();
                            if (FileTypeUtil.isPicture(path)) {
                                presenter.showImage(path);
                            } else {
                                FilePathUtil.openFile(ChatActivity.this, file);
                            }
                        }
                    }
                    break;
                case 8:
                    ShortVideoMessage shortVideoMessage = null;
                    if (data instanceof ShortVideoMessage) {
                        shortVideoMessage = (ShortVideoMessage) data;
                    }
                    if (shortVideoMessage != null) {
                        ShortVideoActivity.start(ChatActivity.this, shortVideoMessage, false);
                    }
                    break;
                case 10:
                    // Types 10 and 11 both open the call screen for this room, passing the message
                    // type through as the last argument.
                    VideoActivity.start(ChatActivity.this, getRoomId(), companyId, 10);
                    break;
                case 11:
                    VideoActivity.start(ChatActivity.this, getRoomId(), companyId, 11);
                    break;
                default:
                    break;
            }
        }
    };
    //item长按事件
    private RefreshAdapter.OnItemLongClickListener<ChatMessage> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<ChatMessage>() {
        @Override
        public boolean onItemLongClick(View view, int position, ChatMessage data) {
            // Builds a bit mask for the long-press menu. Bit 1 is set only for type 0, bit 2 for
            // the listed types, bit 4 always, and 0x20 for recent own messages. Example: an own
            // type-0 message with a server id above 1000000, sent one minute ago, gives 1|2|4|0x20
            // = 0x27.
            int mask = 0;
            int type = data.getType();
            if (type == 0) {
                mask = 1;
            }
            switch (type) {
                case 0:
                case 2:
                case 3:
                case 5:
                case 6:
                case 8:
                case 21:
                case 99:
                    mask |= 2;
                    break;
                default:
                    break;
            }
            mask |= 4;
            //2分钟内的自己的消息可撤回
            if (data.getFrom() == Constant.FROM_SELF && new Date().getTime() - data.getTime() < 2 * 60 * 1000 && data.getServerId() > 1000000L) {
                mask |= 0x20;
            }
            itemMenuHelper.showMenu(context, view, mask, position, data);
            // Returning true consumes the long press, so no click is delivered after the menu
            // opens.
            return true;
        }
    };
    //消息重发监听
    private ChatAdapter.OnRetryListener retryListener = new ChatAdapter.OnRetryListener() {
        @Override
        public void onRetry(View view, final ChatMessage message) {
            // Only messages with status 3 offer a resend. A tap on the retry view of any other
            // status does nothing.
            if (message.getStatus() == 3) {
                ConfirmDialog.newInstance(getString(R.string.qh_retry_message_), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        // resend runs only after the user confirms; cancelling leaves the message
                        // unchanged.
                        presenter.resend(message);
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getSupportFragmentManager());
            }
        }
    };

    //item功能监听
    private ListAdapter.OnAdapterListener<ChatMessage> messageActionListener = new ListAdapter.OnAdapterListener<ChatMessage>() {
        //撤回事件处理
        @Override
        public void onRevoke(int position, ChatMessage message) {
            presenter.revoke(position, message);
        }

        @Override
        public void onMark(int position, ChatMessage message) {
        }

        @Override
        public void onCollect(int position, ChatMessage message) {
        }

        //删除事件处理
        @Override
        public void onDelete(int position, ChatMessage message) {
            // The presenter deletes the stored message, and the row is removed from the adapter's
            // list here. The list is not reloaded.
            if (message != null) {
                presenter.delete(message);
                List<ChatMessage> chatMessages = adapter.getData();
                if (chatMessages != null && !chatMessages.isEmpty()) {
                    // remove works by equality, while the animation uses the menu's position, so
                    // the two must refer to the same row.
                    chatMessages.remove(message);
                    adapter.notifyItemRemoved(position);
                    // If another row has moved into the removed position, it is rebound so its
                    // content matches its new neighbours.
                    if (adapter.getItemCount() > position) adapter.notifyItemRangeChanged(position, 1);
                }
            }
        }

        //扩展事件处理
        @Override
        public void onExtend(int position, ChatMessage message) {
            presenter.forward(message);
        }

        //复制事件处理
        @Override
        public void onCopy(int position, ChatMessage message) {
            presenter.copy(message);
        }
    };

    //群聊中@消息发送者
    private ChatAdapter.OnSelectListener selectListener = new ChatAdapter.OnSelectListener() {
        @Override
        public boolean onSelect(View view, ChatMessage data) {
            boolean handled = false;
            //群聊
            if (roomType == DBSession.ROOM_TYPE_GROUP) {
                // Inserts a mention of the message sender at the last edit position. The final
                // false is the opposite of the true passed for picker results in onActivityResult
                // case 4.
                presenter.insertAt(cursorPosition, data.getSender(), false);
                handled = true;
            }
            // Returning false in non-group rooms reports the select gesture as unhandled.
            return handled;
        }
    };

    private ChatAdapter.OnContentClickListener contentClickListener = new ChatAdapter.OnContentClickListener() {
        @Override
        public void onContentClick(View v, ChatMessage message) {
            // Only share messages react: their content replaces the input text, and the caret
            // moves to the end.
            if (message instanceof ShareMessage) setInputText(message.getContent());
        }
    };

    private RecordView.RecordListener recordListener = new RecordView.RecordListener() {
        @Override
        public void onFinish(View view, String path, long time) {
            Logger.logDebug(TAG, "path=" + path + ",time=" + time);
            // The recording duration is only logged; the presenter receives just the file path.
            presenter.sendAudio(path);
        }

        @Override
        public void onTooShort(View view, String tip) {
            // The tip text from RecordView is shown through showError, which also stops any
            // running refresh.
            showError(tip);
        }
    };

    //监听输入框
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start is the beginning of the changed range, not the caret after the edit. Typing
            // "@" at offset 5 stores 5.
            cursorPosition = start;

            // The send icon's selected state mirrors whether the input holds any text.
            sendIv.setSelected(!TextUtils.isEmpty(contentEt.getText().toString()));

            // Only inserted text (count > 0) in group rooms is checked. The inserted slice must be
            // exactly "@", so pasting "@abc" does not open the picker.
            if (count > 0 && roomType == DBSession.ROOM_TYPE_GROUP) {
                CharSequence text = s.subSequence(start, start + count);
                Logger.logDebug(TAG, "text=" + text);
                if ("@".equals(text.toString())) {
                    // Request code 4. The picked friend returns in onActivityResult and is
                    // inserted at cursorPosition.
                    GroupMemberActivity.start(ChatActivity.this, roomId, 2, getCompanyId() > 0, 4);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.send.message.response".equals(action)) {
                // A missing "result" extra defaults to 0, so no error is shown; messages are still
                // updated.
                int result = intent.getIntExtra("result", 0);
                if (result != 0) {
                    showMessage(ErrorMessages.getErrorMessage(ChatActivity.this, result));
                }

                // Each returned message is passed to the presenter one by one so the list can
                // refresh its send state.
                List<ChatMessage> chatMessages = intent.getParcelableArrayListExtra("chat");
                if (chatMessages != null) {
                    for (ChatMessage message : chatMessages) {
                        presenter.updateMessage(message);
                    }
                }
            } else if ("com.selrilia.dabao.chat.info.update".equals(action)) {
                //更新某个会话信息
                long id = intent.getLongExtra("room_id", 0L);
                int type = intent.getIntExtra("room_type", 0);
                long compId = intent.getLongExtra("company_id", 0L);
                Logger.logDebug(TAG, "roomId=" + id + ",roomType=" + type + ",companyId=" + compId);
                // All three identifiers must match this screen's room. With no extras, the
                // defaults of 0 match only a room whose id, type and company are all 0.
                if (id == roomId && type == roomType && compId == companyId) {
                    presenter.loadChatInfo();
                }
            } else if ("com.selrilia.dabao.chat.update".equals(action)) {
                //更新某个会话
                long id = intent.getLongExtra("room_id", 0L);
                int type = intent.getIntExtra("room_type", 0);
                long compId = intent.getLongExtra("company_id", 0L);
                Logger.logDebug(TAG, "roomId=" + id + ",roomType=" + type + ",companyId=" + compId);
                if (id == roomId && type == roomType && compId == companyId) {
                    // Unlike the info-only update, this also fetches messages newer than the last
                    // one shown.
                    presenter.loadChatInfo();
                    presenter.loadNext();
                }
            } else if ("com.selrilia.dabao.chat.all.update".equals(action)) {
                //更新所有会话
                presenter.refreshMessages();
            } else if ("com.selrilia.dabao.friend.update".equals(action)) {
                //好友列表更新
                presenter.loadChatInfo();
                presenter.refreshMessages();
            } else if ("com.selrilia.dabao.company.delete.note".equals(action)
                     || "com.selrilia.dabao.get.company.member.update".equals(action)) {
                //解散公司
                presenter.loadChatInfo();
            } else if ("com.selrilia.dabao.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                // Both extras default to -1, so a broadcast missing either one never triggers the
                // redraw below.
                int fileType = intent.getIntExtra("file_type", -1);
                Logger.logDebug(TAG, "mChatReceiver,result=" + result + ",fileType=" + fileType);
                // Only a successful download of a plain file redraws the list, so file rows can
                // switch state.
                if (fileType == FileInfo.FILE_TYPE_FILE && result == 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void initView() {

        // The layout must be set before any lookup. initData and initListener depend on every view
        // found here.
        setContentView(R.layout.activity_chat);
        nameTv = (EllipsizeTextView) findViewById(R.id.chat_name_tv);
        nameCountTv = (TextView) findViewById(R.id.chat_name_count_tv);
        detailIv = (ImageView) findViewById(R.id.chat_detail_iv);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.chat_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.chat_refresh_rv);
        contentLayout = (LinearLayout) findViewById(R.id.chat_content_layout);
        contentEt = (ClearEditText) findViewById(R.id.chat_content_et);
        moreLayout = (LinearLayout) findViewById(R.id.tab_chat_more_layout);
        sendIv = (ImageView) findViewById(R.id.chat_send_iv);

        moreIcons[0] = (ImageView) findViewById(R.id.chat_audio_iv);
        moreIcons[1] = (ImageView) findViewById(R.id.chat_face_iv);
        moreIcons[2] = (ImageView) findViewById(R.id.chat_more_picture_iv);
        moreIcons[3] = (ImageView) findViewById(R.id.chat_more_short_video_iv);
        moreIcons[4] = (ImageView) findViewById(R.id.chat_more_video_iv);
        moreIcons[5] = (ImageView) findViewById(R.id.chat_more_file_iv);

        moreDetailLayout = (FrameLayout) findViewById(R.id.chat_more_detail_layout);
        recordView = (RecordView) findViewById(R.id.chat_more_detail_record_iv);
        faceLayout = (LinearLayout) findViewById(R.id.chat_more_detail_face_layout);
        facePackage1 = (ImageView) findViewById(R.id.face_package_1);
        facePackage2 = (ImageView) findViewById(R.id.face_package_2);
        facePager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.points);
    }

    public  void initFaces(){
        List<Face> faces = FaceManager.getInstance(this).getFaces();
        // Eight faces per page, rounded up. Example: 20 faces give ceil(2.5) = 3 pages, and 0
        // faces give 0 pages and no indicator dots.
        facePageCount = (int)Math.ceil(faces.size()*1.0/8);
        List<View> views = new ArrayList<>();

        for(int i=0;i<facePageCount;i++){
            final GridView gv = (GridView)View.inflate(this, R.layout.chat_show_face_new_gv, null);
            // Each page's adapter gets the full face list plus its page index and page size of 8
            // to pick its own slice.
            gv.setAdapter(new FaceAdapter(this, faces, i, 8));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid's item at the position is checked to be a Face before sending, so
                    // other items are ignored.
                    Object object = gv.getItemAtPosition(position);
                    if (object != null && object instanceof Face) {
                        Face face = (Face) object;
                        presenter.sendFace(face.getTheme(),face.getIndex(),face.getName(),29);
                    }
                }
            });
            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean result = false;
                    Object object = gv.getItemAtPosition(position);
                    if (object != null && object instanceof Face) {
                        Face face = (Face) object;
                        // A long press shows a preview and consumes the event. The preview stays
                        // until the touch listener sees the finger lift or the gesture cancel.
                        presenter.showFacePreview(face, position);
                        result = true;
                    }
                    return result;
                }
            });
            gv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.i(TAG, "onTouch: down");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:{
                            presenter.hideFacePreview();
                            break;
                        }
                    }
                    // Returning false leaves the touch to the GridView, so click and long-click
                    // handling still run.
                    return false;
                }
            });
            views.add(gv);
        }
        FacePagerAdapter apv = new FacePagerAdapter(views);
        facePager.setAdapter(apv);
        //创建导航条
        pointImages = new ImageView[facePageCount];
        for(int i =0;i<facePageCount;i++){
            pointImages[i] = new ImageView(this);
            if(i == 0){
                // The first page starts selected, matching the pager's initial page.
                pointImages[i].setBackgroundResource(R.drawable.indicator_face_chosen);
            }else{
                pointImages[i].setBackgroundResource(R.drawable.indicator_face_unchosen);
            }
            //设置四周的间距
            pointImages[i].setPadding(8, 8, 8, 8);

            if (i == 0) {
                pointsLayout.addView(pointImages[i]);
            } else {
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Every dot after the first gets a 5 px left margin as spacing. The first is added
                // with no layout params.
                mParams.setMargins(5, 0, 0, 0);
                pointImages[i].setLayoutParams(mParams);
                pointsLayout.addView(pointImages[i]);
            }
        }
        facePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one dot, the one at the new page index, uses the chosen drawable; every
                // other dot is reset.
                for(int i =0;i<facePageCount;i++){
                    if(i==position){
                        pointImages[i].setBackgroundResource(R.drawable.indicator_face_chosen);
                    }else{
                        pointImages[i].setBackgroundResource(R.drawable.indicator_face_unchosen);
                    }
                }
            }
        });
    }

    @Override
    protected void initListener() {
        detailIv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadListener(loadListener);
        refreshLayout.setOnScrollListener(this);
        sendIv.setOnClickListener(this);
        // All six bottom icons share onClick, which dispatches on view id.
        for (ImageView iv : moreIcons) {
            iv.setOnClickListener(this);
        }
        contentEt.addTextChangedListener(inputWatcher);
        recordView.setOnRecordListener(recordListener);
        facePackage1.setOnClickListener(this);
        facePackage2.setOnClickListener(this);
        // The returned listener is kept so onDestroy can remove it.
        globalLayoutListener = KeyboardUtil.addKeyboardListener(this, this);

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.send.message.response");
        filter.addAction("com.selrilia.dabao.chat.info.update");
        filter.addAction("com.selrilia.dabao.friend.update");
        filter.addAction("com.selrilia.dabao.chat.update");
        filter.addAction("com.selrilia.dabao.chat.all.update");
        filter.addAction("com.selrilia.dabao.file.download.response");
        filter.addAction("com.selrilia.dabao.company.delete.note");
        filter.addAction("com.selrilia.dabao.get.company.member.update");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // in this app reach chatReceiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
    }

    /**
     * Activity启动方法
     * @param context Context
     * @param roomId 会话id
     * @param roomType 会话类型
     */
    public static void start(Context context, long roomId, int roomType) {
        // Company id 0 means no company, which keeps getCompanyId() > 0 checks false.
        startInCompany(context, roomId, roomType, 0);
    }

    /**
     * Activity启动方法
     * @param context Context
     * @param roomId 会话id
     * @param roomType 会话类型
     * @param companyId 企业id
     */
    public static void startInCompany(Context context, long roomId, int roomType, long companyId) {
        Intent intent = buildIntent(context, roomId, roomType, companyId);
        context.startActivity(intent);
    }

    /**
     * Activity启动方法
     * @param context Context
     * @param roomId 会话id
     * @param roomType 会话类型
     * @param companyId 企业id
     * @param id id
     */
    public static void startWithId(Context context, long roomId, int roomType, long companyId, long id) {
        Intent intent = buildIntent(context, roomId, roomType, companyId);
        // The "id" extra becomes messageId and makes the first load start at that message.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * These extra keys are the ones read back by initData and onNewIntent.
     */
    public static Intent buildIntent(Context context, long roomId, int roomType, long companyId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        intent.putExtra("company_id", companyId);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The previous room's presenter state is released before the fields are overwritten with
        // the new room.
        presenter.release();
        roomId = intent.getLongExtra("room_id", 0L);
        roomType = intent.getIntExtra("room_type", 0);
        companyId = intent.getLongExtra("company_id", 0L);
        messageId = intent.getLongExtra("id", -1);
        // Defaults are reapplied, so extras missing from the new Intent reset messageId to -1 and
        // status to 3.
        status = intent.getIntExtra("status", 3);

        // Re-enables the views that a previous nearby-type room may have hidden or disabled,
        // before the branches below apply the new room type.
        moreIcons[0].setVisibility(View.VISIBLE);
        moreIcons[1].setVisibility(View.VISIBLE);
        contentEt.setEnabled(true);
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            detailIv.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            detailIv.setImageResource(R.mipmap.icon_tab_me_focus);
            moreIcons[4].setVisibility(View.VISIBLE);
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            detailIv.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            detailIv.setImageResource(R.mipmap.icon_chat_group);
            moreIcons[4].setVisibility(View.GONE);
        } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
            moreLayout.setVisibility(View.GONE);
            moreIcons[0].setVisibility(View.GONE);
            moreIcons[1].setVisibility(View.GONE);
            // Must run after setEnabled(true) above, so status 4 can turn input back off for this
            // room.
            updateInputState();
        }else {
            detailIv.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }

        // The room is switched on the existing ChatManager rather than building a new one, so its
        // release in onDestroy still covers it.
        chatManager.setRoom(roomId, (int) companyId);
        presenter.init();
        // Same choice as in initData: with a target message, load forward from it; otherwise
        // refresh backward from the latest messages.
        if (messageId > 0) {
            refreshLayout.autoLoad(false);
        } else {
            refreshLayout.autoRefresh(false);
        }
    }

    private void updateInputState() {
        // Only status 4 changes anything. Input is never re-enabled here; onNewIntent does that
        // first.
        if (status == 4) {
            contentEt.setEnabled(false);
            contentEt.setHint(getString(R.string.error_msg_107018));
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        roomId = intent.getLongExtra("room_id", 0L);
        roomType = intent.getIntExtra("room_type", 0);
        companyId = intent.getLongExtra("company_id", 0L);
        messageId = intent.getLongExtra("id", -1);
        status = intent.getIntExtra("status", 3);
        // The room type decides which controls show. The final else branch hides the detail button
        // and the whole input area, leaving the screen read-only.
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            detailIv.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            detailIv.setImageResource(R.mipmap.icon_tab_me_focus);
            moreIcons[4].setVisibility(View.VISIBLE);
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            contentLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            detailIv.setImageResource(R.mipmap.icon_chat_group);
            moreIcons[4].setVisibility(View.GONE);
        } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
            detailIv.setVisibility(View.VISIBLE);
            detailIv.setImageResource(R.mipmap.icon_tab_me_focus);
            moreLayout.setVisibility(View.GONE);
            moreIcons[0].setVisibility(View.GONE);
            moreIcons[1].setVisibility(View.GONE);
            updateInputState();
        } else {
            detailIv.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
        // Enables the pull-up loading that triggers loadListener.
        recyclerView.setLoad(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The company id is narrowed to int for ChatManager. Both ChatManager and itemMenuHelper
        // must exist before the presenter starts loading.
        chatManager = new ChatManager(this, roomId, (int) companyId);
        itemMenuHelper = new ListAdapter<>(this);
        itemMenuHelper.setOnAdapterListener(messageActionListener);

        // Created after the room fields are set, because the presenter reads them through
        // getRoomId, getRoomType and getCompanyId.
        presenter = new ChatPresenter(this, this);

        // Starts the first load: autoLoad when a positive target id was given, otherwise
        // autoRefresh.
        if (messageId > 0) {
            refreshLayout.autoLoad(false);
        } else {
            refreshLayout.autoRefresh(false);
        }
        //初始化表情
        initFaces();
    }

    @Override
    protected void afterInit(Bundle bundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        //事件埋点判断是否是群聊
        boolean countFlag = false;
        // A visible member count in the title, set by showTitle when the count is not -1, is
        // treated as a group chat for analytics.
        if(nameCountTv.getVisibility() == View.VISIBLE) {
            countFlag = true;
        }
        switch (v.getId()) {
            case R.id.chat_detail_iv://详情
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_QUNXIANGQING ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_HAOYOUXIANGQING ,ChatActivity.this);
                }
                // Company rooms open an editor: the robot editor when setRoomInfo has disabled
                // input, otherwise the member editor. Nearby rooms open the friend detail with the
                // shown name, and other rooms open the chat detail.
                if (getCompanyId() > 0) {
                    if (inputDisabled) {
                        RobotEditActivity.start(this, roomId, getCompanyId(), 2, false);
                    } else {
                        MemberEditActivity.startFromChat(this, getCompanyId(), roomId, true);
                    }
                } else if (roomType == DBSession.ROOM_TYPE_NEAR) {
                    FriendDetailActivity.start(this, roomId, nameTv.getText().toString());
                } else {
                    ChatDetailActivity.start(this, roomId, roomType, companyId);
                }
                break;
            case R.id.chat_audio_iv://语音
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_YUYINLIAOTIAN ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_YUYINLIAOTIAN ,ChatActivity.this);
                }
                //android 6.0动态申请权限
                if (Build.VERSION.SDK_INT >= 23) {
                    // Request code 1 asks for recording and storage access together. The panel
                    // toggles later in onRecordPermissionGranted, or the denial handler clears the
                    // icons.
                    MPermissions.requestPermissions(this, 1, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Below API 23 the permissions are granted at install, so the record panel
                    // toggles at once, based on the icon's current selected state.
                    showMoreDetail(0, !v.isSelected());
                }
                break;
            case R.id.chat_face_iv://表情
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_YUYINLIAOTIAN ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_YUYINLIAOTIAN ,ChatActivity.this);
                }
                // Clicking a selected face icon closes the panel; clicking an unselected one opens
                // the face pages.
                showMoreDetail(1, !v.isSelected());
                break;
            case R.id.chat_send_iv://发送
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_WENZILIAOTIAN ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_WENZILIAOTIAN ,ChatActivity.this);
                }
                presenter.sendText();
                break;
            case R.id.face_package_1:
                // The face-package buttons jump the pager to fixed pages 0 and 3.
                facePager.setCurrentItem(0);
                break;
            case R.id.face_package_2:
                facePager.setCurrentItem(3);
                break;
            case R.id.chat_more_picture_iv://图片
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_FASONGTUPIAN ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_FASONGTUPIAN ,ChatActivity.this);
                }
                // Request code 1. onActivityResult case 1 sends the first picked path only.
                PictureActivity.start(this, null, 1, 1);
                clearMoreSelection();
                break;
            case R.id.chat_more_short_video_iv://短视频
                // Request code 5, handled by onActivityResult case 5.
                RecordActivity.start(this, 5);
                clearMoreSelection();
                break;
            case R.id.chat_more_video_iv://视频会议
                //事件埋点
                DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_YINSHIPINLIAOTIAN ,ChatActivity.this);
                // The keyboard is hidden before the call starts.
                KeyboardUtils.hideKeyboard(this);
                chatManager.startVideo(context);
                clearMoreSelection();
                break;
            case R.id.chat_more_file_iv://文件
                if(countFlag) {
                    //事件埋点群聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO ,DACode.FUNCTION_QUNLIAO_FASONGWENJIAN ,ChatActivity.this);
                }else {
                    //事件埋点 单聊
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO ,DACode.FUNCTION_DANLIAO_FASONGWENJIAN ,ChatActivity.this);
                }
                // Request code 2, whose result path onActivityResult passes to sendFile.
                FileSystemActivity.start(this, 2);
                clearMoreSelection();
                break;

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The menu sees every touch first, but the event is always passed on to normal dispatch.
        itemMenuHelper.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void clearMoreSelection() {
        for (ImageView iv : moreIcons) {
            iv.setSelected(false);
        }
    }

    private void showMoreDetail(int index, boolean select) {
        Logger.logDebug(TAG, "setMoreDetailSelect, index=" + index + ",select=" + select);
        // Clearing first keeps at most one icon selected. Indexes other than 0 and 1 only select
        // their icon and leave both detail views as they were.
        clearMoreSelection();
        if (select) {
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

        // With select false, the branch below hides the panel at once whether or not the keyboard
        // is showing.
        moreLayoutShown = select;
        if (moreLayoutShown) {
            // With the keyboard up, only the keyboard is hidden here; the panel appears when
            // onKeyboardVisibilityChanged(false) finds moreLayoutShown true and the panel hidden.
            if (keyboardShowing) {
                KeyboardUtil.hideKeyboard(contentEt);
            } else {
                moreDetailLayout.setVisibility(View.VISIBLE);
                // Scrolling keeps the latest message visible above the panel that just opened.
                scrollToBottom();
            }
        } else {
            moreDetailLayout.setVisibility(View.GONE);
            scrollToBottom();
        }
    }

    @Override
    public void onScroll() {
        // Any scroll of the list collapses an open panel and hides the keyboard. A pending panel,
        // wanted but not yet shown, is left pending.
        if (moreLayoutShown && moreDetailLayout.isShown()) {
            clearMoreSelection();
            moreLayoutShown = false;
            moreDetailLayout.setVisibility(View.GONE);
        }
        if (keyboardShowing) KeyboardUtil.hideKeyboard(contentEt);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean showing) {
        boolean needScroll = true;
        Logger.logDebug(TAG, "isShowing=" + showing + ",mMoreLayoutShow=" + moreLayoutShown);
        // Keyboard opening while the panel is visible: the panel closes. A repeated "showing"
        // report while already showing skips the scroll.
        if (showing) {
            if (moreLayoutShown && moreDetailLayout.isShown()) {
                clearMoreSelection();
                moreDetailLayout.setVisibility(View.GONE);
                moreLayoutShown = false;
            } else if (keyboardShowing) {
                needScroll = false;
            }
        } else {
            // Keyboard closing completes a deferred panel open from showMoreDetail. Example:
            // keyboard up, face icon tapped, moreLayoutShown true and the keyboard hidden; this
            // call then finds the panel hidden and shows it.
            if (moreLayoutShown && !moreDetailLayout.isShown()) {
                moreDetailLayout.setVisibility(View.VISIBLE);
            } else {
                needScroll = false;
            }
        }
        if (needScroll) scrollToBottom();
        // Must be updated last, because the branches above compare against the previous state.
        keyboardShowing = showing;
    }

    private void scrollToBottom() {
        if (adapter != null && recyclerView != null) {
            // The scroll targets the last index. With an empty adapter that is -1.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void showTitle(String name, long count) {
        nameTv.setVisibility(View.VISIBLE);
        // A count of -1 means no member count; otherwise it shows as "(12)" for 12.
        if (count == -1) {
            nameCountTv.setVisibility(View.GONE);
        } else {
            nameCountTv.setVisibility(View.VISIBLE);
            nameCountTv.setText(String.format(Locale.getDefault(), "(%d)", count));
        }
        nameTv.setText(name);
    }

    @Override
    public void setDetailVisible(boolean visible) {
        detailIv.setVisibility(visible ? View.VISIBLE : View.GONE);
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
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public long getEdgeMessageId(boolean top) {
        List<ChatMessage> messages = getMessages();
        // With no messages loaded, the edge is one below the target. Example: messageId 500 gives
        // 499, so a forward load starts at 500; without a target, -1 gives -2.
        if (messages == null || messages.isEmpty()) return messageId - 1;
        return top ? messages.get(0).getId() : messages.get(messages.size() - 1).getId();
    }

    @Override
    public String getInputText() {
        return contentEt.getText().toString();
    }

    @Override
    public void setInputText(String text) {
        // Null is treated as empty, so the caret can always move to the end of the new text.
        if (text == null) text = "";
        contentEt.setText(text);
        contentEt.setSelection(text.length());
    }

    @Override
    public List<ChatMessage> getMessages() {
        // Null until the presenter's first setAdapter call, and again after onDestroy.
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    public ChatAdapter getChatAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(List<ChatMessage> messages, boolean bottom, boolean smooth) {
        Logger.logDebug(TAG, "setAdapter,move=" + bottom + ",check=" + smooth);
        // Any answer from the presenter ends the pull indicator.
        refreshLayout.stopRefresh();
        // The first call creates the adapter and attaches every row listener. Later calls only
        // swap the data, keeping those listeners.
        if (adapter == null) {
            adapter = new ChatAdapter(this, messages, roomType);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            adapter.setOnRetryListener(retryListener);
            adapter.setOnSelectListener(selectListener);
            adapter.setOnContentClickListener(contentClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(messages);
        }

        // Jumps to the newest row when asked directly, or when smooth is set and the list reports
        // it can still be pulled up.
        if (bottom || (smooth && recyclerView.canPullUp())) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void addMessages(List<ChatMessage> messages, boolean top) {
        refreshLayout.stopRefresh();
        // Without an adapter yet, the batch becomes the whole list. It scrolls to the bottom only
        // when no target message was requested.
        if (adapter == null || adapter.getData() == null) {
            setAdapter(messages, messageId <= 0, false);
        } else {
            if (messages != null && !messages.isEmpty()) {
                List<ChatMessage> data = adapter.getData();
                if (top) {
                    // Older messages go in front and newer ones are appended, in place on the
                    // adapter's list.
                    data.addAll(0, messages);
                } else {
                    data.addAll(messages);
                }
                adapter.notifyDataSetChanged();
                if (top) {
                    // After prepending, the row that used to be first sits at index
                    // messages.size(). Scrolling there with offset 0 keeps it at the top, so the
                    // view does not jump. Example: 20 prepended rows put it at index 20.
                    layoutManager.scrollToPositionWithOffset(messages.size(), 0);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        // Stops the pull indicator as well, so failed or empty loads do not leave it spinning.
        refreshLayout.stopRefresh();
        super.hideLoading();
    }

    @Override
    public void showError(String errMsg) {
        refreshLayout.stopRefresh();
        super.showError(errMsg);
    }

    @Override
    public void refreshItem(int position) {
        if (adapter != null) adapter.notifyItemChanged(position);
    }

    @Override
    public void setRoomInfo(ChatRoomInfo room) {
        // Robot users and accounts of exactly 32 characters lose the input area. room.getAccount()
        // is dereferenced here, so a room with a null account and a non-robot user id would throw.
        if (room != null && (ChatUtil.isRobot(room.getUserId()) || room.getAccount().length() == 32)) {
            moreLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            inputDisabled = true;
        }
    }

    @PermissionGrant(1)
    public void onRecordPermissionGranted() {
        // The panel toggles based on the audio icon's own selected state, the same way as the
        // pre-API-23 path in onClick.
        showMoreDetail(0, !moreIcons[0].isSelected());
    }

    @PermissionDenied(1)
    public void onRecordPermissionDenied() {
        // Denial shows a toast and deselects all icons, leaving the panel state unchanged.
        showToast(R.string.qh_no_record_permission);
        clearMoreSelection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions receives the result first and dispatches it to the annotated grant or deny
        // method through the permission proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Code 1 (picture) reads data without a null check; only the first path of the
                    // list is sent, with the full-image flag.
                    List<String> picList = data.getStringArrayListExtra("select_list");
                    boolean fullImage = data.getBooleanExtra("full_image", false);
                    if (picList != null && !picList.isEmpty()) presenter.sendImage(picList.get(0), fullImage);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("path");
                    // Code 2 (file) sends the returned path as-is.
                    presenter.sendFile(path);
                }
                break;
            case 3:
                if(resultCode == RESULT_OK) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                // Code 4 is the only case that checks data for null before reading the picked
                // friend.
                if (resultCode == RESULT_OK && data != null) {
                    FriendInfo user = data.getParcelableExtra("friend");
                    presenter.insertAt(cursorPosition, user, true);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    String previewPath = data.getStringExtra("iv_path");
                    String videoPath = data.getStringExtra("path");
                    int totalTime = data.getIntExtra("total_time", 0);
                    // A missing duration defaults to 0.
                    presenter.sendShortVideo(previewPath, videoPath, totalTime);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter stops after the base class has handled onStop.
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        // The keyboard listener is removed first, so no layout callback reaches views being torn
        // down.
        if (globalLayoutListener != null) {
            KeyboardUtil.removeKeyboardListener(this, globalLayoutListener);
        }

        // The presenter, chat manager and menu are released before the adapter is dropped and the
        // receiver unregistered.
        presenter.release();
        chatManager.release();
        itemMenuHelper.release();

        // With adapter null, late callbacks such as scrollToBottom, refreshItem and getMessages
        // become no-ops.
        adapter = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        super.onDestroy();
    }
}
