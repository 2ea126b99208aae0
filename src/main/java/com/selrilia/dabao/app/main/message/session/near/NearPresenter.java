/*
 * Drives the nearby-people list: it shows users from locally stored nearby chats first, then gets
 * a location fix, uploads it, asks the server for nearby users, requests their profiles and merges
 * them into nearUsers before handing lists to the view. Database work runs in Flowable.empty()
 * subscriptions on a new thread, with completion observed on the main thread. Each Disposable goes
 * into the shared disposables container, so refresh() can cancel pending work. Server replies
 * arrive through the on...Response methods and are acted on only while their seq is still held in
 * the inherited cache.
 */
package com.selrilia.dabao.app.main.message.session.near;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Near;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.session.SessionPresenter;
import com.selrilia.dabao.app.service.location.LocationService;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.NearbyImp;
import com.selrilia.dabao.manager.group.dao.LocalChatStore;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.NearByList;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearPresenter extends BasePresenter {

    private NearView view;

    private LocalChatStore repository;
    /**
     * Keyed by uid, it holds every user the list is built from. It is synchronized because
     * loadLocalUsers fills it on a background thread while response callbacks read and add to it.
     * Its keys decide which server results count as new.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Near> nearUsers = Collections.synchronizedMap(new HashMap<Integer, Near>());

    /**
     * A null fix or a server-error type reports failure and returns without stopping, so the
     * listener stays registered for another fix. Otherwise the coordinates are uploaded and
     * updates stop, so one good fix means one upload.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                view.showError("定位失败");
                return;
            }
            Logger.logInfo("NearPresenter", bdLocation.getLongitude() + "..." + bdLocation.getLatitude());
            uploadGpsInfo(bdLocation.getLongitude(), bdLocation.getLatitude());
            stopLocation();
        }
    };

    public NearPresenter(Context context, NearView view) {
        super(context);
        this.view = view;
        // NearbyImp serves both local database reads and the server requests whose replies come
        // back through the response methods.
        this.repository = new NearbyImp();
    }

    /**
     * Resets nearUsers and rebuilds it from local chats. The Consumer runs when the empty Flowable
     * is subscribed, which subscribeOn puts on a new thread. The source then completes, and
     * doOnComplete runs on the main thread, so nearList is fully filled before the view sees it.
     * Location starts right after subscribing, without waiting for the local load.
     */
    private void loadNearList() {
        Logger.logInfo("NearPresenter", "init");
        nearUsers.clear();
        final List<Near> nearList = new ArrayList<>();
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer() {
            public void loadLocalUsers(org.reactivestreams.Subscription subscription) throws Exception {
                List<Long> ids = new ArrayList<>();
                List<DBChat> chatList = repository.getNearbyChats();
                if (chatList != null) {
                    for (DBChat chat : chatList) {
                        if (chat != null) {
                            long roomId = chat.getRoomId();
                            // A room that appears in several chats is kept once, so rooms 3, 3, 8
                            // give ids [3, 8].
                            if (!ids.contains(roomId)) {
                                ids.add(roomId);
                            }
                        }
                    }
                }
                List<DBUserInfo> userInfoList = repository.getUsers(ids);
                if (userInfoList != null && !userInfoList.isEmpty()) {
                    for (DBUserInfo userInfo : userInfoList) {
                        if (userInfo != null) {
                            Near near = new Near();
                            near.setUserInfo(userInfo);
                            // The id is narrowed to int to match the Integer keys of nearUsers and
                            // the int uids sent by the server.
                            near.setUid(userInfo.getId().intValue());
                            nearUsers.put(near.getUid(), near);
                            nearList.add(near);
                        }
                    }
                }
            }

            @Override
            public void accept(Object o) throws Exception {
                loadLocalUsers((org.reactivestreams.Subscription) o);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Local users are shown first, then refreshNearList fills in their unread
                        // counts, latest messages and friend flags and sorts them.
                        view.showNearList(nearList, true);
                        refreshNearList();
                    }
                })
                .subscribe();
        disposables.add(disposable);
        startLocation();
    }

    /***
     * 上传地理信息
     */
    public void uploadGpsInfo(double lng, double lat) {
        Logger.logInfo("NearPresenter", "uploadGPSInfoRequest");
        // The key from cacheDefaultKey() goes with the request as its seq, and onUpdateGpsResponse
        // acts only if that key is still cached. A non-zero return is shown as an error right
        // away.
        int errorCode = repository.updateLocation(lng, lat, cacheDefaultKey());
        if (errorCode != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
        }
    }

    /**
     * 获取附近的人
     */
    public void queryNearby() {
        // The reply reaches onQueryNearbyResponse under the same cached key.
        int errorCode = repository.queryNearbyList(cacheDefaultKey());
        if (errorCode != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
        }
    }

    /**
     * 发送添加好友请求
     *
     * @param position
     * @param userInfo
     */
    public void addFriend(int position, DBUserInfo userInfo) {
        if (userInfo != null) {
            long id = userInfo.getId();
            // Adding one's own uid is refused with a toast before any request is made.
            if (id == Constant.UID) {
                view.showToastResId(R.string.qh_can_not_add_myself);
                return;
            }
            // The list position is cached, and the returned seq goes with the request so
            // onAddFriendResponse can match the reply. The uid is narrowed to int for the
            // broadcast.
            long seq = cacheObject(position);
            BroadcastManager.UserBroadcasts.sendAddBeFriendRequest(context, (int) id, seq);
        }
    }

    /***
     * 清空未读消息数
     *
     * @param position
     */
    public boolean clearUnread(int position) {
        // The position value is passed as the chat to mark read within near-type rooms. The method
        // always returns true.
        repository.markChatRead(position, DBSession.ROOM_TYPE_NEAR);
        return true;
    }

    /**
     * 刷新附近列表的消息状态并排序
     */
    public synchronized void refreshNearList() {
        // Works on a copy of the view's list and sorts it, then puts it back into the view's list
        // on the main thread, so view.refresh() shows the new states and order.
        final List<Near> liveList = view.getNearList();
        final List<Near> nearList = liveList != null ? new ArrayList<>(liveList) : null;
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer() {
            public void updateNearStates(org.reactivestreams.Subscription subscription) throws Exception {
                if (nearList != null && !nearList.isEmpty()) {
                    for (int i = 0; i < nearList.size(); i++) {
                        Near near = nearList.get(i);
                        if (near != null) {
                            // Each entry gets its friend flag, unread count and latest chat from
                            // the repository. Without a chat its date becomes 0, so the comparator
                            // puts it after every user who has a message.
                            near.setApply(repository.hasFriend(near.getUid()));
                            near.setUnReadCount(repository.countUnread(near.getUid(), DBSession.ROOM_TYPE_NEAR));
                            DBChat chat = repository.getLatestChat(near.getUid(), DBSession.ROOM_TYPE_NEAR);
                            if (chat == null) {
                                near.setContentDate(0);
                                near.setContent("");
                                near.setChatState(0);
                            } else {
                                near.setContentDate(chat.getDate());
                                near.setContent(SessionPresenter.getChatPreview(context, chat));
                                near.setChatState(chat.getState());
                            }
                        }
                    }
                    // Sorting waits until every date is set. Ties keep their order because
                    // Collections.sort is stable.
                    Collections.sort(nearList, new NearPresenter.ContentDateComparator());
                }
            }

            @Override
            public void accept(Object o) throws Exception {
                updateNearStates((org.reactivestreams.Subscription) o);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (liveList != null && nearList != null) {
                            liveList.clear();
                            liveList.addAll(nearList);
                        }
                        view.refresh();
                    }
                })
                .subscribe();
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 用于对附近用户进行排序的比较工具
     */
    public static class ContentDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByContentDate((Near) o1, (Near) o2);
        }

        /**
         * 根据最新消息日期进行排序比较，较新的在前
         */
        public int compareByContentDate(Near near1, Near near2) {
            // Returns 0 for a null, for entries that are equal by equals, or for equal dates.
            // Otherwise the later date wins: dates 200 and 100 give -1, so the 200 entry comes
            // first.
            if (near1 != null && near2 != null && !near1.equals(near2) && near1.getContentDate() != near2.getContentDate()) {
                return near1.getContentDate() > near2.getContentDate() ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * 获取附近列表
     */
    public void onQueryNearbyResponse(int errorCode, Object object, long seq) {
        Logger.logInfo("NearPresenter", "queryNearbyListResponse, result=" + errorCode + ",object=" + object + ",seq=" + seq);
        // The seq is removed at once, so a repeated reply is ignored.
        if (containsCachedObject(seq)) {
            cache.remove(seq);
            List<NearByList> nearByLists;
            // A payload that is not a List counts as no results.
            if (object != null && object instanceof List) {
                nearByLists = (List<NearByList>) object;
            } else {
                nearByLists = null;
            }
            if (errorCode == 0) {
                List<Integer> ids = null;
                if (nearByLists != null && !nearByLists.isEmpty()) {
                    ids = new ArrayList<>();
                    for (NearByList nearByList : nearByLists) {
                        if (nearByList != null) {
                            int nearUid = nearByList.getUid();
                            // Only uids not yet in nearUsers become new entries with type,
                            // distance and status. For example, a reply with uids 5 and 7, where 5
                            // came from local chats, adds only 7, and only 7's profile is
                            // requested.
                            if (!nearUsers.containsKey(nearUid)) {
                                Near near = new Near();
                                near.setUid(nearUid);
                                near.setType(nearByList.getType());
                                near.setDistance(nearByList.getDistance());
                                near.setServiceState(nearByList.getStatus());
                                nearUsers.put(nearUid, near);
                                ids.add(nearUid);
                            }
                        }
                    }
                }
                // When no uid is new, showError is called with null instead of a message.
                if (ids != null && !ids.isEmpty()) {
                    BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, ids, cacheDefaultKey());
                } else {
                    view.showError(null);
                }
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, errorCode));
            }

        }
    }

    /**
     * 上传地理信息结果
     * result 0为成功，其他为错误码
     */
    public void onUpdateGpsResponse(int errorCode, Object object, long seq) {
        Logger.logInfo("NearPresenter", "updateGPSInfoResponse, result=" + errorCode + ",object=" + object + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            cache.remove(seq);
            if (errorCode == 0) {
                // A successful upload starts the nearby query, continuing the chain begun by the
                // location listener.
                queryNearby();
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, errorCode));
            }
        }
    }

    /***
     * 添加好友结果
     */
    public void onAddFriendResponse(int errorCode, long seq) {
        if (containsCachedObject(seq)) {
            Object object = cache.get(seq);
            if (object != null && object instanceof Integer) {
                int position = (int) object;
            }
            // The seq is dropped before reporting, so each result is shown once.
            removeCachedObject(seq);
            if (errorCode == 0) {
                view.showMessage(context.getString(R.string.add_req_send_success));
            } else {
                view.showMessage(ErrorMessages.getErrorMessage(context, errorCode));
            }
        }
    }

    /**
     * 更新附近用户信息
     *
     * @param errorCode    错误码
     * @param userInfoList 用户信息
     * @param seq          序列号
     */
    public void onGetUserInfoResponse(int errorCode, List<DBUserInfo> userInfoList, long seq) {
        Logger.logInfo("NearPresenter", "getUserInfoResponse, result=" + errorCode + ",userInfoList="
                + (userInfoList != null ? userInfoList.size() : 0) + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            // Profiles are attached only to uids already in nearUsers, and the others are ignored.
            if (errorCode == 0 && userInfoList != null && !userInfoList.isEmpty() && nearUsers != null) {
                for (DBUserInfo userInfo : userInfoList) {
                    if (userInfo != null) {
                        int id = userInfo.getId().intValue();
                        if (nearUsers.containsKey(id)) {
                            Near near = nearUsers.get(id);
                            near.setUserInfo(userInfo);
                        }
                    }
                }
                // The whole map, local users included, is copied into a new list in map iteration
                // order. refreshNearList then sorts it by latest message date.
                Collection<Near> nearCollection = nearUsers.values();
                List<Near> nearList = new ArrayList<>(nearCollection);
                view.showNearList(nearList, false);
                refreshNearList();
            } else {
                // This branch is also taken when the list is null or empty, even if errorCode is
                // 0.
                view.showError(ErrorMessages.getErrorMessage(context, errorCode));
            }
        }
    }

    /**
     * 刷新当前列表
     */
    public void refresh(boolean getNearByList) {
        // Clearing cancels pending local loads and refreshes before new ones start. loadNearList
        // already starts location, so true calls startLocation again, while false also asks the
        // server for nearby users right away.
        if (disposables != null) {
            disposables.clear();
        }
        loadNearList();
        if (getNearByList) {
            startLocation();
        } else {
            queryNearby();
        }
    }

    /***
     * 启动定位
     */
    public void startLocation() {
        LocationService locationService = LocationService.getInstance(context);
        if (locationService != null) {
            // The listener is registered before start so the first fix reaches it, and the default
            // option is applied on each start.
            locationService.registerListener(locationListener);
            locationService.setOption(locationService.getDefaultOption());
            locationService.start();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        LocationService locationService = LocationService.getInstance(context);
        if (locationService != null) {
            // Unregistering as well as stopping means a later fix is not uploaded.
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }
    }

    /**
     * Returns true if either the GPS or the network provider is on, and false when the system
     * gives no LocationManager. It reads the context argument, not the presenter's own.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locMan = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean ret = false;
        if (locMan != null) {
            boolean gpsEnabled = locMan
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locMan
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            ret = gpsEnabled || networkEnabled;
        }
        return ret;
    }
}
