/*
 * Shows a user's profile and offers send, video call, add, remark and more actions. Which actions
 * appear depends on whether the user is the current user, a friend, a non-friend, or has a
 * non-positive uid. initData reads either a parcelled user record or a uid and name from the
 * intent; the presenter then loads friend data and reports back through showFriend and
 * showUserInfo. Responses to add, user-info and delete requests arrive as local broadcasts and are
 * passed to the presenter with their result and seq. alias is shared state: it is set from the
 * intent, replaced by the friend's remark in showFriend, and shown as the name in showUserInfo.
 */
package com.selrilia.dabao.app.main.message.friend.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.friend.detail.more.FriendSettingActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.view.VideoPopupWindow;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener, FriendDetailView {
    private ImageView moreView, avatarView;
    private TextView nameView, accountView, nicknameView, sendView, videoView, addView, clearView;
    private RelativeLayout remarkLayout;

    private FriendDetailPresenter presenter;
    private VideoPopupWindow callHelper;

    /**
     * 0 means no uid was supplied. Non-positive values skip the presenter load and hide every
     * action control.
     */
    private long uid;
    private DBUserInfo userInfo;
    private String alias;
    private DBFriend friend;
    private PromptDialog dialog;
    private PromptDialog clearDialog;

    /**
     * Variant that returns a result: the caller gets RESULT_OK in onActivityResult when
     * dismissLoading finishes this screen.
     */
    public static void start(Activity context, long uid, String name, int requestCode) {
        Intent startIntent = new Intent(context, FriendDetailActivity.class);
        startIntent.putExtra("uid", uid);
        startIntent.putExtra("name", name);
        context.startActivityForResult(startIntent, requestCode);
    }

    public static void start(Context context, long uid, String name) {
        Intent startIntent = new Intent(context, FriendDetailActivity.class);
        startIntent.putExtra("uid", uid);
        startIntent.putExtra("name", name);
        context.startActivity(startIntent);
    }

    /**
     * Passes a full user record, and initData takes the uid and alias from it instead of from
     * separate extras.
     */
    public static void start(Context context, DBUserInfo userInfo) {
        Intent startIntent = new Intent(context, FriendDetailActivity.class);
        startIntent.putExtra("user_info", userInfo);
        context.startActivity(startIntent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_profile);
        Intent intent = getIntent();
        userInfo = intent.getParcelableExtra("user_info");
        if(userInfo != null){
            uid = userInfo.getId().longValue();
            alias = userInfo.getAlias();
        }else {
            // A missing uid defaults to 0, which falls into the non-positive branch below.
            uid = intent.getLongExtra("uid", 0);
            alias = intent.getStringExtra("name");
        }
        callHelper = new VideoPopupWindow(this, uid, 0L);
        // clearView must already be bound by initVariables. It is visible only for uid -3.
        clearView.setVisibility(uid == -3L ? View.VISIBLE : View.GONE);
        presenter = new FriendDetailPresenter(this, this);
        // Non-positive uids are rendered straight from the intent data with no friend record. For
        // example, uid 0 with no user record hides every action and leaves the profile fields
        // empty, because showUserInfo ignores null.
        if (uid > 0) {
            presenter.loadFriendInfo();
        } else {
            showFriend(null);
            showUserInfo(userInfo);
        }
    }

    @Override
    public void showFriend(DBFriend friend) {
        this.friend = friend;
        // Both the user's own profile and non-positive uids hide every action control.
        if (uid == Constant.UID) {//当前用户
            sendView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else if (uid <= 0) {
            sendView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else if (friend == null) {
            sendView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else {
            // A non-empty alias that differs from the stored remark, ignoring case, sends a
            // user-info update broadcast before the alias is overwritten. For example, alias "bob"
            // against remark "Bob" sends nothing.
            if (!TextUtils.isEmpty(alias) && !alias.equalsIgnoreCase(friend.getRemark())) {
                BroadcastManager.sendRawIntent(this, "com.selrilia.dao.user.info.update");
            }
            alias = friend.getRemark();
            sendView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            DBUserInfo userInfo = friend.getUserInfo();
            // Only account type 0 gets the video and remark entries, and in that case moreView
            // keeps its current visibility. Any other type, or a missing user record, hides video,
            // remark and more.
            if (userInfo != null && userInfo.getAccountType() == 0) {
                videoView.setVisibility(View.VISIBLE);
                remarkLayout.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showUserInfo(DBUserInfo info) {
        if (info != null) {
            // An alias already set from the intent or from a friend remark is kept; the record's
            // own alias is used only when the alias is empty.
            if (TextUtils.isEmpty(alias)) {
                alias = info.getAlias();
            }
            nameView.setText(alias);
            String account = info.getAccount();
            if (!TextUtils.isEmpty(account)) {
                accountView.setText(String.format(Locale.getDefault(), "%s:%s", getString(R.string.qh_account), account));
            }
            String nickname = info.getAlias();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(String.format(Locale.getDefault(), "%s:%s", getString(R.string.qh_nickname), nickname));
            }
            // uid -3 replaces the account line with a fixed description, hides the nickname and
            // changes the title. This overrides the texts set just above.
            if(uid == -3L){
                accountView.setText(R.string.zhiyin_desc);
                nicknameView.setVisibility(View.GONE);
                setHeaderTitleRes(R.string.chat_info);
            }

            // Accounts of exactly 32 characters hide the add, remark and video controls, even when
            // showFriend made them visible.
            if(account != null && account.length() == 32){
                addView.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }

            DabaoHelper.loadUserAvatar(this, avatarView, info);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_friend_detail);
        moreView = findViewById(R.id.friend_detail_more_tv);
        avatarView = findViewById(R.id.friend_detail_avatar_iv);
        nameView = findViewById(R.id.friend_detail_name_tv);
        accountView = findViewById(R.id.friend_detail_account_tv);
        nicknameView = findViewById(R.id.friend_detail_nickname_tv);
        sendView = findViewById(R.id.friend_detail_send_tv);
        videoView = findViewById(R.id.friend_detail_video_tv);
        addView = findViewById(R.id.friend_detail_add_tv);
        clearView = findViewById(R.id.chat_detail_clear_tv);
        remarkLayout = findViewById(R.id.friend_remark_set_rl);
    }

    @Override
    protected void initViews() {
        moreView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        addView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.get.user.info.response");
        filter.addAction("com.selrilia.dabao.add.be.friend.response");
        // The action is the string "9", and the receiver matches it the same way.
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * Each branch passes the result and seq to the presenter, and missing extras default to -1. A
     * delete response without its parcelled payload is dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.add.be.friend.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                presenter.onAddFriendResponse(result, seq);
            } else if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                ArrayList<DBUserInfo> files = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", -1);
                presenter.onGetFriendResponse(result, files, seq);
            } else if (String.valueOf(9).equals(action)) {
                JniResponse response = intent.getParcelableExtra("response");
                if (response != null) {
                    presenter.onDeleteFriendResponse(response.getResult(), response.getSeq());
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 0x01 is the request code given to FriendSettingActivity and NewChatActivity. A
            // RESULT_OK return reloads the friend info.
            case 0x01:
                if (RESULT_OK == resultCode) {
                    presenter.loadFriendInfo();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_detail_clear_tv:
                DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU, FriendDetailActivity.this);
                // Confirming calls clearZhiyinChatAndOpenMain; cancelling does nothing.
                CustomDialogFragment.newInstance(getString(R.string.qh_clean_chat_), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        presenter.clearZhiyinChatAndOpenMain();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getSupportFragmentManager());
                break;
            case R.id.friend_detail_more_tv:
                presenter.showMoreMenu(v);
                break;
            case R.id.friend_detail_avatar_iv:
                presenter.showAvatar();
                break;
            case R.id.friend_remark_set_rl:
                FriendSettingActivity.start(this, uid, 0x01);
                break;
            case R.id.friend_detail_send_tv:
                // MainActivity is started first, then the chat screen with request code 0x01.
                MainActivity.start(FriendDetailActivity.this);
                NewChatActivity.start(this, uid, 0x01);
                break;
            case R.id.friend_detail_add_tv:
                presenter.sendAddRequest();
                break;
            case R.id.friend_detail_video_tv:
                // The popup is anchored to decorView from the base activity and was built for this
                // uid in initData.
                callHelper.show(decorView);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("FriendDetailActivity", "onDestroy");
        // Guards against a presenter that was never created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        callHelper.dismiss();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on each resume, so the data is reloaded whenever the screen comes back to the
            // foreground.
            presenter.refresh();
        }
    }

    @Override
    public void onDeleteFriend() {
        // Nothing is shown while no friend record is loaded.
        if (friend != null) {
            String name = friend.getRemark();
            String msg = String.format(Locale.getDefault(), getString(R.string.qh_delete_friend_tip1), name);
            // The dialog and its message, formatted with the friend's remark, are built on the
            // first call only and reused after that. Confirming dismisses it and passes the friend
            // held at click time to presenter.addFriend.
            if (dialog == null) {
                dialog = new PromptDialog(this);
                dialog.setMessage(msg);
                dialog.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        presenter.addFriend(friend);
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // Every dismissLoading call closes the screen with RESULT_OK, which callers of
        // start(Activity, ...) receive.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClearChat() {
        // Records the same statistics event as the clear button in onClick.
        DataStatisticsUtil.recordFunction(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU, FriendDetailActivity.this);

        String message = getString(R.string.qh_clean_chat_);
        // Built once. Confirming dismisses it and clears the chat of whichever friend is loaded at
        // click time, which may be null.
        if (clearDialog == null) {
            clearDialog = new PromptDialog(this);
            clearDialog.setMessage(message);
            clearDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                    presenter.clearFriendChat(friend);
                }
            });
        }
        clearDialog.show();
    }
}
