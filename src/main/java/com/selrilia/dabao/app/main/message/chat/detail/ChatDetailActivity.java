/*
 * Shows the details screen of one chat, single or group, and passes each user action to a
 * ChatDetailPresenter, which sends data back through the ChatDetailView methods. The room id, room
 * type and company id arrive as intent extras. start writes them and initData reads them, and
 * initData also builds the presenter; onResume asks it to refresh each time the screen returns.
 * Local broadcasts are registered in initListeners and removed in onDestroy, and they carry server
 * responses and update notices to the presenter. The group name, announcement and remark shown on
 * screen are also kept in fields, so click handlers can pass the current value back to the
 * presenter.
 */
package com.selrilia.dabao.app.main.message.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.GroupManagerActivity;
import com.selrilia.dabao.app.main.message.chat.detail.member.MemberActivity;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.veldevel.lib.view.NoScrollGridView;

import java.util.List;
import java.util.Locale;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, ChatDetailView {
    private ChatDetailPresenter presenter;
    private NoScrollGridView friendGrid;
    private ChatDetailFriendAdapter friendAdapter;
    private TextView friendTv;
    private RelativeLayout muteLayout;
    private SwitchCompat muteSwitch;
    private TextView clearTv;
    private TextView quitTv;
    private RelativeLayout groupNameLayout;
    private TextView groupNameTv;
    private RelativeLayout qrcodeLayout;
    private RelativeLayout announcementLayout;
    private TextView announcementTv;
    private RelativeLayout nicknameLayout;
    private TextView nicknameTv;
    private RelativeLayout groupManagerLayout;
    /**
     * These identify the chat. initData reads them from the intent, the view getters return them,
     * and the receiver compares them with the extras of chat.info.update broadcasts.
     */
    private long roomId;
    private int roomType, initialType = 1;
    private long companyId;
    /**
     * These hold the last values given to setGroupName, setAnnouncement and setRemark, unformatted
     * and possibly null or empty, so the edit screens get the raw value rather than the not-set
     * text.
     */
    private String groupName, announcement, nickname;

    /**
     * Writes the three extras under the same keys initData reads; initData falls back to 0 for any
     * extra that is missing.
     */
    public static void start(Context context, long roomId, int roomType, long companyId) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        intent.putExtra("company_id", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_details);
        Intent intent = getIntent();
        roomId = intent.getLongExtra("room_id", 0);
        roomType = intent.getIntExtra("room_type", 0);
        companyId = intent.getLongExtra("company_id", 0);
        // This uses friendTv and muteLayout, so initVariables must already have bound the views. A
        // single chat, or a group with a positive company id, hides the member-list link and the
        // mute row; a group with no company id shows them; any other room type keeps the layout's
        // own visibility.
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            friendTv.setVisibility(View.GONE);
            muteLayout.setVisibility(View.GONE);
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            if (companyId > 0) {
                friendTv.setVisibility(View.GONE);
                muteLayout.setVisibility(View.GONE);
            } else {
                friendTv.setVisibility(View.VISIBLE);
                muteLayout.setVisibility(View.VISIBLE);
            }
        }
        // The presenter is built only here, yet onResume, the click handlers and the receiver all
        // dereference it, so they depend on initData having run.
        presenter = new ChatDetailPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    protected void initVariables() {
        // Inflates the layout and binds every view field; initData and initViews read these
        // fields, so this must run before them.
        setContentView(R.layout.activity_chat_detail);
        friendGrid = (NoScrollGridView) findViewById(R.id.chat_detail_friend_gv);
        friendTv = (TextView) findViewById(R.id.chat_detail_friend_tv);
        muteLayout = (RelativeLayout) findViewById(R.id.chat_detail_mute_notification_layout);
        muteSwitch = (SwitchCompat) findViewById(R.id.chat_detail_mute_notification_switch);
        clearTv = (TextView) findViewById(R.id.chat_detail_clear_tv);
        quitTv = (TextView) findViewById(R.id.chat_detail_quit_tv);
        groupNameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_name_layout);
        groupNameTv = (TextView) findViewById(R.id.chat_detail_group_name_tv);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_qrcode_layout);
        announcementLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_announcement_layout);
        announcementTv = (TextView) findViewById(R.id.chat_detail_group_announcement_tv);
        nicknameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_nickname_layout);
        nicknameTv = (TextView) findViewById(R.id.chat_detail_group_nickname_tv);
        groupManagerLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_manager_layout);
    }

    @Override
    protected void initViews() {
        // The grid and the mute switch get their own listeners; every other clickable view goes
        // through the activity's onClick.
        friendGrid.setOnItemClickListener(itemClickListener);
        friendTv.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        // This is a click listener rather than a checked-change listener, so only user taps call
        // requestDisturb, and setChecked in setMuteNotification sends no request.
        muteSwitch.setOnClickListener(muteClickListener);
        quitTv.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        groupManagerLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // Actions "75" and "102" carry a JniResponse extra, which the receiver hands to
        // onQuitResponse and onDisturbResponse; the other three actions are named strings.
        filter.addAction(String.valueOf(75));
        filter.addAction("com.selrilia.dabao.get.group.info.response");
        filter.addAction("com.selrilia.dabao.chat.info.update");
        filter.addAction("com.selrilia.dabao.friend.update");
        filter.addAction(String.valueOf(102));
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same
        // in-process manager arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Branches on the runtime type of the grid item: a DBFriend member or an action
            // string.
            Object item = friendAdapter.getItem(position);
            if (item instanceof DBFriend) {
                DBFriend friend = (DBFriend) item;
                // Members with no user record are ignored; the long user id is passed on as an int
                // through intValue.
                if (friend.getUserInfo() != null) {
                    DBUserInfo user = friend.getUserInfo();
                    FriendDetailActivity.start(ChatDetailActivity.this, user.getId().intValue(), DabaoHelper.getFriendName(friend), 1);
                }
            } else if (item instanceof String) {
                // "add" / "del" are the add-member and remove-member tiles
                String action = (String) item;
                if ("add".equals(action)) {
                    // Adding to a single chat uses selection mode 1 and records no statistics; in
                    // a group, the invite is recorded first and mode 2 is used.
                    if (roomType == DBSession.ROOM_TYPE_SINGLE) {
                        presenter.openSelectFriend(1);
                    } else {
                        DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_YAOQINGXINCHENGYUAN, ChatDetailActivity.this);
                        presenter.openSelectFriend(2);
                    }
                } else if ("del".equals(action)) {
                    // Removal records its event and uses mode 3 whatever the room type.
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_YICHUQUNCHENGYUAN, ChatDetailActivity.this);
                    presenter.openSelectFriend(3);
                }
            }
        }
    };

    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch has already toggled when the click listener runs, so isChecked gives the
            // state the user just chose.
            presenter.requestDisturb(muteSwitch.isChecked());
        }
    };

    @Override
    public void onClick(View v) {
        // 1 for group chats and 0 otherwise; it is used only to choose the statistics page the
        // clear action is recorded under.
        int current = roomType == DBSession.ROOM_TYPE_GROUP ? 1 : 0;
        switch (v.getId()) {
            case R.id.chat_detail_friend_tv:
                MemberActivity.start(this, roomId);
                break;
            case R.id.chat_detail_group_name_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNMINGCHENG, this);
                // The presenter gets the cached raw value plus a kind: 1 for the group name, 2 for
                // the announcement, 3 for the nickname.
                presenter.openGroupInfoUpdate(getGroupName(), 1);
                break;
            case R.id.chat_detail_group_qrcode_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNERWEIMA, this);
                presenter.openGroupQRCode();
                break;
            case R.id.chat_detail_group_announcement_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNGONGGAO, this);
                presenter.openGroupInfoUpdate(getAnnouncement(), 2);
                break;
            case R.id.chat_detail_group_nickname_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNNICHENG, this);
                presenter.openGroupInfoUpdate(getNickname(), 3);
                break;
            case R.id.chat_detail_group_manager_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNGUANLI, this);
                GroupManagerActivity.start(this, roomId);
                break;
            case R.id.chat_detail_clear_tv:
                if (current != 0) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QINGCHULIAOTIANJILU, this);
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU, this);
                }
                // The chat is cleared only after the user confirms; cancel does nothing.
                CustomDialogFragment.newInstance(getString(R.string.qh_clean_chat_), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        presenter.clearChat();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getSupportFragmentManager());
                break;
            case R.id.chat_detail_quit_tv:
                // The quit event is recorded on the tap, before the dialog, whether or not the
                // user then confirms.
                DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_TUIQUN, this);
                CustomDialogFragment.newInstance(getString(R.string.qh_quit_group_chat_), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        presenter.exitGroup();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void showMembers(List<Object> members) {
        // The adapter is made from the first member list and reused after that, so later lists
        // only swap its items and notify the grid.
        if (friendAdapter == null) {
            friendAdapter = new ChatDetailFriendAdapter(ChatDetailActivity.this, members);
            friendGrid.setAdapter(friendAdapter);
        } else {
            friendAdapter.setItems(members);
        }
    }

    @Override
    public void setMemberCount(int count) {
        // Appends the count in parentheses to the details title, using the device locale; for
        // example, 5 members gives the title followed by "(5)".
        setHeaderTitle(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.qh_details), count));
        // The member-list link appears only above 28 members: 29 shows it and 28 hides it. This
        // replaces whatever visibility initData chose for friendTv.
        boolean moreMember = count > 28;
        friendTv.setVisibility(moreMember ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAdminId(long adminId) {
        // Besides the admin check, this sets which group rows appear. A single chat hides all
        // five. Any other type shows the name, QR code, announcement and nickname rows, and shows
        // the manager row only when adminId equals Constant.UID.
        switch (roomType) {
            case DBSession.ROOM_TYPE_SINGLE:
                groupNameLayout.setVisibility(View.GONE);
                qrcodeLayout.setVisibility(View.GONE);
                announcementLayout.setVisibility(View.GONE);
                nicknameLayout.setVisibility(View.GONE);
                groupManagerLayout.setVisibility(View.GONE);
                break;
            default:
                groupNameLayout.setVisibility(View.VISIBLE);
                qrcodeLayout.setVisibility(View.VISIBLE);
                announcementLayout.setVisibility(View.VISIBLE);
                nicknameLayout.setVisibility(View.VISIBLE);
                groupManagerLayout.setVisibility(adminId == Constant.UID ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMuteNotification(boolean mute) {
        // Records the mute statistics event each time a state is pushed in, then sets the switch
        // without sending a request.
        DataStatisticsUtil.recordFunction(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_MIANDARAO, this);
        muteSwitch.setChecked(mute);
    }

    @Override
    public void setGroupName(String name) {
        groupName = name;
        // A null or empty value shows the not-set string on screen while the field keeps the raw
        // value; setAnnouncement and setRemark work the same way.
        groupNameTv.setText(TextUtils.isEmpty(name) ? getString(R.string.qh_not_set) : name);
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
        announcementTv.setText(TextUtils.isEmpty(announcement) ? getString(R.string.qh_not_set) : announcement);
    }

    public String getAnnouncement() {
        return announcement;
    }

    @Override
    public void setRemark(String remark) {
        // The remark is stored as nickname and is edited as kind 3 from onClick.
        nickname = remark;
        nicknameTv.setText(TextUtils.isEmpty(remark) ? getString(R.string.qh_not_set) : remark);
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public boolean isMuteNotification() {
        // Reads the switch itself, so the result follows whichever came last: a user tap or
        // setMuteNotification.
        return muteSwitch.isChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled: RESULT_OK in a single chat sends the user to
        // MainActivity, and any other code or result is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && roomType == DBSession.ROOM_TYPE_SINGLE) {
                    MainActivity.start(this);
                }
                break;
        }
    }

    @Override
    public long getChatId() {
        return roomId;
    }

    @Override
    public int getChatType() {
        return roomType;
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Responses for "75" and "102" are skipped when the broadcast carries no JniResponse.
            if (String.valueOf(75).equals(action) && response != null) {
                presenter.onQuitResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
                // Missing extras default to result -1 and seq 0 before they reach
                // onRefreshResponse.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                presenter.onRefreshResponse(result, seq);
            } else if (String.valueOf(102).equals(action) && response != null) {
                presenter.onDisturbResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.dabao.friend.update".equals(action)) {
                // Any friend update reloads, since the grid shows friend names and avatars.
                presenter.loadData();
            } else if ("com.selrilia.dabao.chat.info.update".equals(action)) {
                long chatId = intent.getLongExtra("room_id", 0);
                int chatType = intent.getIntExtra("room_type", 0);
                long chatUid = intent.getLongExtra("company_id", 0);
                // A chat update reloads only when all three ids match this screen; for example,
                // the same room id under another company id is ignored.
                if (chatId == roomId && chatType == roomType && chatUid == companyId) {
                    presenter.loadData();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before initData built the presenter. The receiver is
        // removed before super.onDestroy, so later broadcasts no longer reach this activity.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after creation, so the data is asked for
        // again after the user comes back from the member, manager or edit screens.
        presenter.refresh();
    }

}
