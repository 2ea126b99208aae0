/*
 * Backs the friend detail screen: loadFriendInfo reads the friend (or, failing that, the bare user
 * record) from the local store on a new thread, then pushes both to the view on the main thread.
 * It also builds the "more" menu, so showMoreMenu does nothing until loadFriendInfo has run once.
 * Requests go out with a seq key kept in the base presenter's cache, and the matching response
 * handler acts only while the activity is alive and the seq is still cached. A server profile
 * reply updates the stored friend and avatar, reloads the screen and broadcasts change notices.
 * Chat clearing deletes local records and broadcasts refresh notices.
 */
package com.selrilia.dabao.app.main.message.friend.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.data.FriendListFacade;
import com.selrilia.dabao.manager.data.SessionFacade;
import com.selrilia.dabao.manager.data.UserFacadeImpl;
import com.selrilia.dabao.manager.group.dao.FriendSessionStore;
import com.selrilia.dabao.manager.group.dao.FriendStore;
import com.selrilia.dabao.manager.group.dao.UserDataStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailPresenter extends BasePresenter {
    private FriendDetailView view;
    private UserDataStore friendRepository;
    private FriendStore friendApi;
    private FriendSessionStore chatRecordApi;

    /**
     * Both records are written by the background load in loadFriendInfo and read on the main
     * thread; userInfo stays null when the store has neither a friend nor a user record for the
     * uid.
     */
    private DBFriend friend;
    private DBUserInfo userInfo;
    /**
     * Created lazily by initMoreMenu and reused afterwards.
     */
    private BottomListPopupWindow<String> moreMenu;

    public FriendDetailPresenter(Context context, FriendDetailView view) {
        super(context);
        this.view = view;
        this.friendRepository = new UserFacadeImpl();
        this.friendApi = new FriendListFacade(context);
        this.chatRecordApi = new SessionFacade(context);
    }

    private void showData() {
        view.showFriend(friend);
        view.showUserInfo(userInfo);
    }

    /**
     * The listener reads positions 0 and 1 in the order the items are added here, so reordering
     * the items needs the same change in the listener.
     */
    private void initMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new BottomListPopupWindow<>(context);
            List<String> items = new ArrayList<>();
            items.add(context.getString(R.string.delete_friend));
            items.add(context.getString(R.string.qh_clean_chat));

            moreMenu.setItems(ContactHelper.copyNonEmpty(items));
            // Restores the full window alpha that showMoreMenu dims to 0.7 when it opens the menu.
            moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) context, 1.0f);
                }
            });
            moreMenu.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean fromUser) {
                    if (position == 0) {
                        view.onDeleteFriend();
                    } else if (position == 1) {
                        view.onClearChat();
                    }
                    moreMenu.dismiss();
                }
            });

        }
    }

    /**
     * The seq maps to the DBFriend that was cached when the request was sent; on success the
     * friend is removed locally by uid, narrowed to int, and a user info update is broadcast.
     */
    public void onDeleteFriendResponse(int result, long seq) {
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            Object cached = cache.get(seq);
            cache.remove(seq);
            // Any cached value that is not a DBFriend is treated like a missing friend.
            DBFriend friend = cached instanceof DBFriend ? (DBFriend) cached : null;
            if (friend == null) {
                view.showToastResId(R.string.qh_no_friend);
                return;
            }

            if (result == 0) {
                friendApi.deleteFriend((int) friend.getUid());
                view.dismissLoading();
                BroadcastManager.sendRawIntent(context, "com.selrilia.dao.user.info.update");
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void onGetFriendResponse(int result, List<DBUserInfo> users, long seq) {
        Logger.logInfo("FriendDetailPresenter", "getFriendResponse, seq=" + seq);
        // Like the other handlers, this one removes the seq, so a repeated reply with the same seq
        // is dropped.
        if (!isActivityDestroyed() && cache.containsKey(seq)) {
            removeCachedObject(seq);
            // An empty reply is shown as the error for its result code.
            if (users == null || users.isEmpty()) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
                return;
            }
            // Only the first entry is used, because requestUserInfo asks for a single uid.
            DBUserInfo serverUserInfo = users.get(0);

            // 比较头像
            boolean updateView = false;
            if (userInfo != null) {
                // A new avatar id makes the old avatar file stale: it is deleted, pending image
                // loads move to the new id, and all chat views are told to redraw.
                if (userInfo.getAvatarId() != serverUserInfo.getAvatarId()) {
                    Logger.logInfo("FriendDetailPresenter", "getFriendResponse,头像更新,serverAvatarId=" + serverUserInfo.getAvatarId());
                    FileUtils.deleteFile(FilePathUtil.getAvatarPath(context, userInfo.getAvatarId()));
                    ImageLoader.moveRequests(userInfo.getAvatarId(), serverUserInfo.getAvatarId());
                    // 发送好友所有聊天记录刷新通知
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.update");
                    updateView = true;
                }
                // 备注修改后,需要更新好友列表
                if (!TextUtils.isEmpty(userInfo.getAlias()) && !userInfo.getAlias().equals(serverUserInfo.getAlias())) {
                    updateView = true;
                }
            }
            if (friend != null) {
                friend.setUserInfo(serverUserInfo);
                friendRepository.refreshFriend(friend);
            }

            // Stores the server record and then reloads, so the screen shows the stored copy
            // rather than the reply object.
            friendRepository.saveUserInfo(serverUserInfo);
            loadFriendInfo();
            if (updateView) {
                BroadcastManager.sendRawIntent(context, "com.selrilia.dao.user.info.update");
            }
        }
    }

    /**
     * The anchor view is used only to place the popup; the context must be an Activity because of
     * the casts below.
     */
    public void showMoreMenu(View view) {
        if (moreMenu == null || moreMenu.isShowing()) {
            return;
        }
        KeyboardUtils.hideKeyboard((Activity) context);
        ScreenUtils.setWindowAlpha((Activity) context, 0.7f);
        moreMenu.show(view);
    }

    public void addFriend(DBFriend friend) {
        if (friend == null) {
            view.showToastResId(R.string.qh_no_friend);
            return;
        }
        int result = friendApi.requestDeleteFriend((int) friend.getUid(), cacheObject(friend));
        if (result != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * 添加好友返回
     */
    public void onAddFriendResponse(int result, long seq) {
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            removeCachedObject(seq);
            if (result == 0) {
                view.showMessage(context.getString(R.string.add_req_send_success));
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    /**
     * 清空好友的聊天记录
     */
    public void clearFriendChat(DBFriend friend) {
        // A null friend does nothing; otherwise the single chat room for the friend's uid is
        // emptied and the notice and chat lists are told to refresh.
        if (friend != null) {
            chatRecordApi.deleteRoomChats(friend.getUid(), DBSession.ROOM_TYPE_SINGLE, 0L);
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.clear");
        }
    }

    /**
     * Flowable.empty() emits nothing, so the store read lives in doOnSubscribe, which subscribeOn
     * moves to a new thread. The stream then completes at once, and observeOn delivers completion
     * on the main thread, so showData runs only after both fields are set. initMoreMenu is a no-op
     * after the first call.
     */
    public void loadFriendInfo() {
        final long uid = view.getUid();
        // 1.加载好友信息
        io.reactivex.disposables.Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                loadFromStore((org.reactivestreams.Subscription) o);
            }

            // The subscription parameter is unused; only the uid captured from the view matters.
            public void loadFromStore(org.reactivestreams.Subscription emitter) throws Exception {
                // 1.加载本地好友信息
                friend = friendRepository.getFriend(uid);
                // The friend's embedded user info takes precedence; the bare user record is read
                // only for a non-friend.
                if (friend == null) {
                    userInfo = friendRepository.getUserInfo(uid);
                } else {
                    userInfo = friend.getUserInfo();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                showData();
            }
        }).subscribe();
        // Kept in disposables so the base presenter can dispose the load with the screen.
        disposables.add(disposable);

        initMoreMenu();

    }

    public void showAvatar() {
        // A local copy keeps every branch on the same record even if a background load replaces
        // the field meanwhile.
        DBUserInfo userInfo = this.userInfo;
        if (userInfo != null) {
            // The checks run in order, so a 32-character account wins over accountType and the
            // special ids; only the final branch opens the downloaded avatar file.
            if (!TextUtils.isEmpty(userInfo.getAccount()) && userInfo.getAccount().length() == 32) { // 机器人
                PictureBrowseActivity.startSingle(context, AccountUtil.getRobotIcon(userInfo.getType()),
                        R.mipmap.icon_default_avatar);
            } else if (userInfo.getAccountType() == 1) {
                PictureBrowseActivity.startSingle(context, R.mipmap.default_filetransfer,
                        R.mipmap.icon_default_avatar);
            } else if (userInfo.getId() == -3) {
                PictureBrowseActivity.startSingle(context, R.mipmap.icon_zhiyin,
                        R.mipmap.icon_default_avatar);
            } else if (userInfo.getId() == -4) {
                PictureBrowseActivity.startSingle(context, R.mipmap.icon_near,
                        R.mipmap.icon_default_avatar);
            } else if (userInfo.getId() == -2) {
                PictureBrowseActivity.startSingle(context, R.mipmap.icon_xiaodu,
                        R.mipmap.icon_default_avatar);
            } else {
                String avatarPath = FilePathUtil.getAvatarPath(context, userInfo.getAvatarId());
                PictureBrowseActivity.startSingle(context, avatarPath, R.mipmap.icon_default_avatar);
            }
        }
    }

    public void refresh() {
        requestUserInfo();
    }

    /**
     * 请求联系人信息
     */
    public void requestUserInfo() {
        Logger.logInfo("FriendDetailPresenter", "getUserInfoRequest");
        long uid = view.getUid();
        // The seq is registered before the broadcast, so onGetFriendResponse can accept the reply;
        // the uid is narrowed to int for the request list.
        long seq = cacheDefaultKey();
        List<Integer> list = new ArrayList<Integer>();
        list.add((int) uid);
        BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, list, seq);
    }

    /**
     * 发送添加好友请求
     */
    public void sendAddRequest() {
        long uid = view.getUid();
        // Requests to add one's own uid are refused locally and no seq is registered.
        if (uid == Constant.UID) {
            view.showToastResId(R.string.qh_can_not_add_myself);
        } else {
            long seq = cacheDefaultKey();
            BroadcastManager.UserBroadcasts.sendAddBeFriendRequest(context, uid, seq);
        }
    }

    public void clearZhiyinChatAndOpenMain() {
        // Uses the chat database singleton directly for the fixed session id and room type, then
        // sends the same two refresh notices as clearFriendChat before opening the main screen.
        ChatDBManager.getInstance().deleteRoomChats(DBSession.ZHIYIN_ID, DBSession.ROOM_TYPE_ZHIYIN, 0L);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.clear");
        MainActivity.start(context);
    }
}
