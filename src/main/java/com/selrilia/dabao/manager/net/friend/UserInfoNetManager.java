/*
 * Fetches user profiles from the network for a caller-chosen request seq and reports them in one
 * batch once every part has arrived. requestUserInfos splits the id list into chunks.
 * requestUserInfo sends each chunk under its own sub seq and first creates one placeholder
 * DBUserInfo per id. handleUserInfoResponse fills those placeholders as responses arrive through
 * dispatchResponse, and when no sub seq of a request is still pending, notifyUserInfoResult saves
 * the placeholders and broadcasts them. The three maps are state shared by the synchronized
 * methods, and clear() empties all of them, after which late responses are ignored.
 */
package com.selrilia.dabao.manager.net.friend;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager.UserBroadcasts;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.NetApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User info
 */

public class UserInfoNetManager {
    private Context context;
    private UserInfoDBManager userInfoManager;
    private NetApi netApi = NetApi.getInstance();
    /** Requested seqs */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Object> seqMap = new HashMap<>();
    /** <childSeq, parentSeq> */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> seqChildMap = new HashMap<>();
    /** <requestSeq, <uid, result>> */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Map<Integer, DBUserInfo>> userInfoMap = new HashMap<>();

    public UserInfoNetManager(Context context){
        this.context = context;
        userInfoManager = UserInfoDBManager.getInstance();
    }

    @SuppressLint("UseSparseArrays")
    private synchronized void requestUserInfo(List<Integer> ids, long requestSeq){
        int size;
        if(ids != null){
            size = ids.size();
        }else{
            size = 0;
        }
        Logger.logInfo("UserInfoNetManager", "userInfoRequest,size=" + size + ",seq=" + requestSeq);
        if(ids != null && !ids.isEmpty()){
            long subSeq = CharUtils.nextSeq();
            // The child-to-parent link is recorded before the send (the response comes on another
            // thread) and dropped again when the send fails, so a chunk that failed to send never
            // holds the parent open.
            {
                seqChildMap.put(subSeq, requestSeq);
                Map<Integer, DBUserInfo> map = userInfoMap.get(requestSeq);
                if(map == null){
                    map = new HashMap<>();
                    userInfoMap.put(requestSeq, map);
                }
                // An id already present from an earlier chunk keeps its placeholder, so a
                // duplicate id yields one entry in the result; null ids are skipped.
                for(Integer id : ids){
                    if(id != null){
                        DBUserInfo info = map.get(id);
                        if(info == null){
                            info = new DBUserInfo();
                            info.setId((long) id.intValue());
                            map.put(id, info);
                        }
                    }
                }
            }
            int ret = netApi.onGetFriendBaseInfos(ids, subSeq);
            if(ret != 0){
                seqChildMap.remove(subSeq);
                if(!seqChildMap.containsValue(requestSeq)){
                    userInfoMap.remove(requestSeq);
                }
                notifyUserInfoResult(ret, requestSeq);
            }
        }else{
            notifyUserInfoResult(-1, requestSeq);
        }
    }

    public synchronized void clear(){
        userInfoMap.clear();
        seqChildMap.clear();
        seqMap.clear();
    }

    public void dispatchResponse(int command, int result, Object data, long seq){
        // Commands 16 (users' info) and 52 (the logged-in user's own info) are handled here;
        // every other command is ignored.
        switch(command){
            case 16:
                handleUserInfoResponse(result, data, seq);
                break;
            case 52:
                // The logged-in user's own info is saved directly and never goes through the seq
                // maps.
                if(result == 0 && data instanceof BaseInfo){
                    userInfoManager.saveUserInfo(DabaoHelper.toFriend((BaseInfo) data).getUserInfo());
                }
                break;
        }
    }

    /**
     * Broadcasts only once no sub seq still points at requestSeq; while any chunk is pending it
     * returns without touching the maps. The list holds every placeholder, including ids no
     * response filled (those carry only the id), in HashMap order rather than request order.
     */
    public synchronized void notifyUserInfoResult(int result, long requestSeq){
        Logger.logInfo("UserInfoNetManager", "userInfoResult,seq=" + requestSeq);
        if(seqChildMap.containsValue(requestSeq)){
            Logger.logInfo("UserInfoNetManager", "userInfoResult,seq=" + requestSeq + ",No end");
            return;
        }
        List<DBUserInfo> list = new ArrayList<>();
        Map<Integer, DBUserInfo> map = userInfoMap.get(requestSeq);
        userInfoMap.remove(requestSeq);
        if(map != null){
            for(Map.Entry<Integer, DBUserInfo> item : map.entrySet()){
                DBUserInfo temp = item.getValue();
                if(temp != null){
                    list.add(temp);
                }
            }
            map.clear();
        }
        userInfoManager.saveUserInfos(list);
        UserBroadcasts.sendUserInfoResponse(context, result, list, requestSeq);
        Logger.logInfo("UserInfoNetManager", "getUserInfoResult, mSeqMap,size=" + seqMap.size() + ",mSeqChildMap,size=" + seqChildMap.size() + ",mUserInfoMap,size=" + userInfoMap.size());
    }

    public synchronized void handleUserInfoResponse(int result, Object data, long subSeq){
        Logger.logInfo("UserInfoNetManager", "getUserInfoResponse, result=" + result + ",seq=" + subSeq);
        // Unknown sub seqs, such as one already handled or dropped by clear(), are ignored.
        if(!seqChildMap.containsKey(subSeq)){
            Logger.logInfo("UserInfoNetManager", "getUserInfoResponse, not exist,seq=" + subSeq);
            return;
        }
        @SuppressWarnings("unchecked")
        List<BaseInfo> list = data instanceof List ? (List<BaseInfo>) data : null;
        int size;
        if(list != null){
            size = list.size();
        }else{
            size = 0;
        }
        Logger.logInfo("UserInfoNetManager", "getUserInfoResponse, size=" + size);
        if(result == 0 && list != null){
            Long requestSeq = seqChildMap.get(subSeq);
            seqChildMap.remove(subSeq);
            if(requestSeq == null){
                return;
            }
            for(int i = 0, count = list.size(); i < count; i++){
                BaseInfo info = list.get(i);
                if(info == null){
                    continue;
                }
                Map<Integer, DBUserInfo> map = userInfoMap.get(requestSeq);
                if(map == null){
                    continue;
                }
                // Profiles whose uid was not requested under this request seq are skipped.
                DBUserInfo userInfo = map.get(info.getUid());
                if(userInfo == null){
                    continue;
                }
                userInfo.setAccount(info.getAccount());
                userInfo.setTel(info.getTel());
                userInfo.setAlias(info.getAlias());
                userInfo.setSex(info.getSex());
                userInfo.setBirthday(info.getBirthday());
                userInfo.setHeight(info.getHeight());
                userInfo.setWeight(info.getWeight());
                userInfo.setEmail(info.getMail());
                // The avatar id is parsed out of the logo URL field.
                userInfo.setAvatarId(AccountTypeUtils.parseLong(info.getLogoUrl()));
                userInfo.setType(info.getType());
                userInfo.setAccountType(info.getAccountType());
                userInfo.setPermission(info.getPermission());
            }
            boolean has = seqChildMap.containsValue(requestSeq);
            Logger.logInfo("UserInfoNetManager", "getUserInfoResponse,has=" + has + ",parentSeq=" + requestSeq);
            if(!has){
                notifyUserInfoResult(0, requestSeq);
            }
        }else{
            // On a failure code or a payload that is not a list, the sub seq is unlinked and its
            // code passed on; because notifyUserInfoResult waits for sibling chunks, the code that
            // is broadcast comes from whichever chunk completes last.
            notifyUserInfoResult(result, seqChildMap.remove(subSeq));
        }
    }

    /**
     * Entry point. The lock is held across the whole recursion, so the synchronized
     * handleUserInfoResponse cannot complete the request before every chunk has been sent. Example
     * with limit N and 2N+1 ids: chunks of N, N and 1 go out under three sub seqs that share one
     * request seq. A null or empty list is ignored and nothing is broadcast.
     */
    public synchronized void requestUserInfos(List<Integer> ids, long requestSeq){
        if(ids == null || ids.isEmpty()){
            return;
        }
        if(!seqMap.containsKey(requestSeq)){
            seqMap.put(requestSeq, "");
        }
        if(ids.size() > Constant.REQUEST_MAX_LIST_COUNT){
            // subList returns views backed by ids rather than copies.
            List<Integer> list = ids.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
            List<Integer> tempList = ids.subList(Constant.REQUEST_MAX_LIST_COUNT, ids.size());
            requestUserInfo(list, requestSeq);
            requestUserInfos(tempList, requestSeq);
        }else{
            requestUserInfo(ids, requestSeq);
        }
    }
}
