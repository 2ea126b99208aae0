/*
 * Presenter for the friend settings screen: it loads the friend once from the store when built and
 * shows its remark. updateRemark validates the remark and sends it, and confirmDeleteFriend asks
 * for confirmation before deleteFriend sends the deletion. Each request takes a seq from
 * cacheDefaultKey. The seq is removed at once if the store call fails, or later by the reply
 * handler, so a repeated or late reply is ignored. Both handlers also require the friend loaded at
 * construction.
 */
package com.selrilia.dabao.app.main.message.friend.detail.more;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.FriendFacade;
import com.selrilia.dabao.manager.group.dao.FriendRelationStore;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;

import java.util.Locale;

public class FriendSettingPresenter extends BasePresenter {
    private DBFriend friend;
    private FriendSettingView view;
    private FriendRelationStore friendDataSource;


    /**
     * Methods here dereference view and friendDataSource, which only the two-argument constructor
     * sets.
     */
    public FriendSettingPresenter(Context context) {
        super(context);
    }

    public FriendSettingPresenter(Context context, FriendSettingView view) {
        this(context);
        this.friendDataSource = new FriendFacade(context);
        this.view = view;

        // Runs during construction, so the view must already return the uid from getUid.
        loadRemark();
    }


    private void loadRemark() {
        long uid = view.getUid();
        friend = friendDataSource.getFriend(uid);
        if (friend != null) {
            String remark = friend.getRemark();
            view.showRemark(remark);
        } else {
            view.showToastResId(R.string.qh_no_friend);
        }
    }

    /**
     * 修改备注返回
     */
    public void onUpdateRemarkResponse(int result, long seq) {
        Logger.logInfo("FriendSettingPresenter", "updateRemarkResponse,result=" + result + ",seq=" + seq);
        // The remark is read from the edit field again when the reply arrives, so the stored text
        // is whatever the field holds at that moment.
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            cache.remove(seq);
            if (friend == null) {
                view.showToastResId(R.string.qh_no_friend);
            } else {
                if (result == 0) {
                    long uid = view.getUid();
                    String remark = view.getRemark();
                    friendDataSource.setRemark(uid, remark);
                    view.dismissLoading();
                } else {
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                }
            }
        }

    }

    /**
     * 删除好友返回
     */
    public void onDeleteFriendResponse(int result, long seq) {
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            cache.remove(seq);
            if (friend == null) {
                view.showToastResId(R.string.qh_no_friend);
            } else {
                // On success the friend is removed locally and the main screen opens; this screen
                // is not finished here.
                if (result == 0) {
                    friendDataSource.removeFriend(view.getUid());
                    MainActivity.start(context);
                } else {
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                }
            }
        }

    }

    /**
     * 更新备注
     */
    public void updateRemark() {
        long uid = view.getUid();
        String remark = view.getRemark();
        Logger.logInfo("FriendSettingPresenter", "updateRemark, uid=" + uid + ",remark=" + remark);
        // Spaces and line breaks are stripped before the check, so a remark such as " \n " counts
        // as empty and nothing is sent.
        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(remark.replace(" ", "").replace("\n", ""))) {
            view.showToastResId(R.string.qh_not_empty);
        } else {
            if (friend == null) {
                view.showToastResId(R.string.qh_no_friend);
            } else {
                // A remark containing emoji is rejected with a message and no seq is taken.
                if(CharUtils.containsEmoji(remark)){
                    view.showError(context.getString(R.string.emoji_string));
                }else {
                    long seq = cacheDefaultKey();
                    int result = friendDataSource.updateRemark(uid, remark, seq);
                    if (result != 0) { // 调用失败,取消请求编号
                        cache.remove(seq);
                        view.showError(ErrorMessages.getErrorMessage(context, result));
                    }
                    Logger.logInfo("FriendSettingPresenter", "updateRemark, uid=" + uid
                        + ",remark=" + remark + ",result=" + result + ",seq=" + seq);
                }
            }
        }
    }

    /**
     * 确认删除好友
     */
    public void confirmDeleteFriend() {
        // The user info is required because its alias is the fallback name in the prompt.
        if (friend == null || friend.getUserInfo() == null) {
            view.showToastResId(R.string.qh_no_friend);
        } else {
            String remark = friend.getRemark();
            // An empty remark falls back to the alias, e.g. remark "" and alias "Ann" puts "Ann"
            // into the prompt.
            String name = TextUtils.isEmpty(remark) ? friend.getUserInfo().getAlias() : remark;
            // The context must be a FragmentActivity to reach the support fragment manager.
            CustomDialogFragment.newInstance(String.format(Locale.getDefault(), context.getString(R.string.qh_delete_friend_tip1), name),
                new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View v) {
                        deleteFriend();
                    }

                    @Override
                    public void onCancel(View v) {

                    }
                }).show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * 删除好友
     */
    public void deleteFriend() {
        // Called from the dialog's confirm button; a successful reply with this seq is handled by
        // onDeleteFriendResponse.
        long uid = view.getUid();
        long seq = cacheDefaultKey();
        int result = friendDataSource.requestDeleteFriend(uid, seq);
        if (result != 0) { // 调用失败,取消请求编号
            cache.remove(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }
}
