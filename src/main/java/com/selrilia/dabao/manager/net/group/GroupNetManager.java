/*
 * Fetches group chat details from the server in stages and stores them. A group list or a caller's
 * ID list leads to a version query; the versions are compared with locally stored groups, and only
 * changed groups get info and member requests. Member details then build each group's avatar and
 * temporary name. Every outgoing request gets its own seq, linked in childToParentSeq to the seq
 * that spawned it, and a stage counts as done once no child still points to its seq, which is how
 * chunked and parallel requests are joined. Replies enter through dispatchResponse and
 * onGroupMemberDetailResponse, and results are announced per caller seq by broadcast.
 */
package com.selrilia.dabao.manager.net.group;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.map.ExtendedMap;
import com.selrilia.dabao.util.map.MyHashMap;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupList;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupVersion;
import com.veldevel.net.NetApi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupNetManager {

    /**
     * One record per group ID being fetched, holding the DBGroupChatInfo being filled in and every
     * caller seq waiting on that group. onGroupInfoFinished removes the entry when the owning
     * caller's round ends.
     */
    private final ExtendedMap<Long, GroupChatRequest> groupPool = new MyHashMap<>();
    /**
     * Child seq to parent seq, forming the chain caller seq, then version seq, then chunk and
     * member seqs. Entries are added before a send and removed when answered; completion handlers
     * test containsValue(parent) to see whether siblings are still out.
     */
    private final ExtendedMap<Long, Long> childToParentSeq = new MyHashMap<>();
    /**
     * Payload per seq, typed by level: the caller's group ID list under a caller seq, accumulated
     * GroupVersion entries under a version seq, and a boxed group ID under a member seq.
     */
    private final ExtendedMap<Long, Object> seqData = new MyHashMap<>();

    private NetApi netApi;
    public Context context;
    private GroupChatDataManager groupInfoManager;
    private FriendDataManager friendManager;

    public GroupNetManager(Context context) {
        netApi = NetApi.getInstance();
        this.context = context;
        groupInfoManager = GroupChatDataManager.getInstance();
        friendManager = FriendDataManager.getInstance();
    }

    /**
     * 请求群信息
     *
     * @param groupIds 群ID列表
     * @param seq      序列号
     */
    @SuppressWarnings("unchecked")
    public synchronized void requestGroupInfo(List<Integer> groupIds, long seq) {
        Logger.logInfo("NewGroupNetManager", "群信息请求,size=" + (groupIds != null ? groupIds.size() : 0) + ",seq=" + seq);
        if (groupIds == null || groupIds.isEmpty()) {
            onGroupInfoFinished(-1, seq);
            return;
        }
        Logger.logInfo("NewGroupNetManager", "" + groupIds);

        // The caller's list object itself is stored, so IDs removed below also vanish from this
        // entry. onGroupInfoFinished relies on an emptied list to spot a caller that only
        // piggybacked. The list must also support iterator removal.
        synchronized (seqData) {
            seqData.put(seq, groupIds);
            for (Iterator<Integer> iterator = groupIds.iterator(); iterator.hasNext(); ) {
                long groupId = iterator.next();
                GroupChatRequest request = groupPool.get(groupId);
                // No record yet: this caller owns the group, and its seq is attached to the new
                // record.
                if (request == null) {
                    request = new GroupChatRequest(null, seq);
                    groupPool.put(groupId, request);
                } else {
                    Logger.logInfo("NewGroupNetManager", "发现存在正在请求的群信息,groupId=" + groupId + ",seq=" + seq);
                    // Another caller is already fetching this group, so this seq is attached and
                    // will be notified when that owner's round finishes.
                    request.addSeq(seq);
                    // A timed-out earlier request leaves the group in this caller's list so it is
                    // fetched again. Otherwise the group is dropped from the list and this caller
                    // only waits.
                    if (request.isTimeout()) {
                        Logger.logInfo("NewGroupNetManager", "上次请求超时，重新请求,groupId=" + groupId + ",seq=" + seq);
                        request.refreshTime();
                    } else {
                        iterator.remove();
                    }
                }
            }
            // Every ID was already in flight, so nothing is sent. This seq stays in seqData until
            // the owning rounds finish and notify it.
            if (groupIds.isEmpty()) {
                Logger.logInfo("NewGroupNetManager", "群信息请求结果为空，等待结果");
            } else {
                // The version query gets its own seq mapped to the caller seq. All later stages
                // hang off that version seq, and the caller seq stays pending until it resolves.
                long queryVersionSeq = CharUtils.nextSeq();
                childToParentSeq.put(queryVersionSeq, seq);
                requestInChunks(groupIds, 1, queryVersionSeq);
            }
        }
    }

    /**
     * 序列号是否仍有待处理的数据
     *
     * @param seq 序列号
     * @return true: 存在
     */
    public boolean hasPendingSeq(long seq) {
        // True from when requestGroupInfo stores the ID list until onGroupInfoFinished removes it,
        // including for callers only waiting on another caller's request.
        return seqData.containsKey(seq);
    }

    /**
     * 分批请求群信息或者群版本
     *
     * @param groupIds 群ID列表
     * @param orient   请求类型
     * @param seq      序列号
     */
    private void requestInChunks(List<Integer> groupIds, int orient, long seq) {
        // Failure is reported against seq as -1; onGroupInfoFinished resolves that seq to its
        // parent.
        if (groupIds == null) {
            onGroupInfoFinished(-1, seq);
            return;
        }
        Logger.logInfo("NewGroupNetManager", "裁剪群信息请求, size=" + groupIds.size() + ",seq=" + seq + ",state=" + orient);
        // Splits recursively from the tail using subList views of one list. With
        // REQUEST_MAX_LIST_COUNT 50 and 120 IDs, the top call recurses on IDs 50–119, which
        // recurses again and sends 100–119, then sends 50–99. The top call sends 0–49 last.
        if (groupIds.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            List<Integer> list = groupIds.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
            // holdSeq keeps seq looking busy while the tail is sent. A tail chunk that fails at
            // once and reports therefore cannot finish seq before the head chunk has gone out.
            long holdSeq = CharUtils.nextSeq();
            childToParentSeq.put(holdSeq, seq);
            requestInChunks(groupIds.subList(Constant.REQUEST_MAX_LIST_COUNT, groupIds.size()), orient, seq);
            childToParentSeq.remove(holdSeq);
            sendGroupRequest(list, seq, orient);
        } else {
            sendGroupRequest(groupIds, seq, orient);
        }
    }

    /**
     * 请求群信息或者群版本
     *
     * @param groupIds 群ID列表
     * @param seq      序列号
     * @param orient   请求类型
     */
    private void sendGroupRequest(List<Integer> groupIds, long seq, int orient) {
        if (groupIds == null || groupIds.isEmpty()) {
            onGroupInfoFinished(-1, seq);
            return;
        }
        int rt = -1;
        Logger.logInfo("NewGroupNetManager", "群信息或群版本请求,size=" + groupIds.size() + ",seq=" + seq + ",state=" + orient);
        long groupSeq = CharUtils.nextSeq();
        // Mapped before the send so the reply handler can find the parent, and so the parent stays
        // pending meanwhile.
        childToParentSeq.put(groupSeq, seq);
        // orient 2 asks for group info and 1 for versions. Any other value sends nothing and takes
        // the failure branch with rt -1.
        if (orient == 2) {
            rt = netApi.getGroupInfoList(groupIds, groupSeq);
        } else if (orient == 1) {
            rt = netApi.getGroupListVersion(groupIds, groupSeq);
        }
        // A non-zero return means nothing was sent. The mapping is withdrawn and the failure goes
        // to the stage's own handler with the parent seq; for versions that handler passes on to
        // onGroupInfoFinished once no sibling remains.
        if (rt != 0) {
            childToParentSeq.remove(groupSeq);
            if (orient == 1) {
                onGroupVersionResult(rt, seq);
            } else {
                onGroupInfoFinished(rt, seq);
            }
        }
    }

    /**
     * 请求群列表
     *
     * @param seq 序列号
     */
    public void refreshGroupList(long seq) {
        Logger.logInfo("NewGroupNetManager", "群信息请求,seq=" + seq);
        // All three maps are cleared first, dropping the bookkeeping of any earlier round. Replies
        // still arriving for it find no parent mapping.
        groupPool.clear();
        childToParentSeq.clear();
        seqData.clear();
        requestGroupList(seq);
    }

    /**
     * 群信息请求结束
     *
     * @param rt       结果
     * @param parentSeq 序列号
     */
    private synchronized void onGroupInfoFinished(int rt, long parentSeq) {
        Logger.logInfo("NewGroupNetManager", "群信息请求结果,result=" + rt + ",seq=" + parentSeq + ",child.size=" + childToParentSeq.size() + ",seq.size=" + seqData.size());
        // Another sub-request still points at parentSeq, so this call only marks one child done.
        // The last child to report runs the rest.
        if (childToParentSeq.containsValue(parentSeq)) {
            Logger.logInfo("NewGroupNetManager", "未结束,seq=" + parentSeq + ",No end");
            return;
        }
        // parentSeq is normally the version seq and is resolved one step up to the caller seq,
        // with parentSeq itself as the fallback. For example, caller 7 with version seq 12:
        // finishing with 12 reads and removes seqData[7].
        long seq = childToParentSeq.get(parentSeq, parentSeq);
        childToParentSeq.remove(parentSeq);
        Object data;
        List<Integer> groupIds;
        synchronized (seqData) {
            data = seqData.get(seq);
            seqData.remove(seq);
        }
        if (data instanceof List) {
            groupIds = (List<Integer>) data;
        } else {
            groupIds = null;
        }
        // Notified seqs are the caller seq plus every seq that piggybacked on one of its groups;
        // the set removes duplicates.
        Set<Long> sets = new HashSet<>();
        sets.add(seq);
        if (groupIds != null && !groupIds.isEmpty()) {
            for (Iterator<Integer> iterator = groupIds.iterator(); iterator.hasNext(); ) {
                int groupId = iterator.next();
                GroupChatRequest request = groupPool.get((long) groupId);
                // The pool entry is removed whether or not the group is saved, so a later request
                // for the group starts fresh.
                groupPool.remove((long) groupId);
                DBGroupChatInfo info;
                if (request != null) {
                    Enumeration<Long> enumeration = request.getSeqs().elements();
                    while (enumeration.hasMoreElements()) {
                        sets.add(enumeration.nextElement());
                    }
                }
                if (request != null && (info = request.getInfo()) != null) {
                    String avatar = info.getAvatar();
                    // Only groups with an avatar are stored. Piggybacked seqs are notified either
                    // way. The avatar is built from member details, so a new group whose
                    // member lookup failed is dropped from the pool without saving.
                    if (!TextUtils.isEmpty(avatar)) {
                        groupInfoManager.saveGroup(info); //存群信息
                        BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, info.getGroupId(), DBSession.ROOM_TYPE_GROUP, 0L);
                    }
                }
            }
        }
        // A piggybacked seq whose own list was emptied in requestGroupInfo has nothing else
        // pending and is removed. One with groups of its own left keeps its entry until its own
        // round ends. Every seq gets the same rt.
        for (long s : sets) {
            synchronized (seqData) {
                Object riderData = seqData.get(s);
                if (riderData instanceof List && ((List<?>) riderData).isEmpty()) {
                    seqData.remove(s);
                }
            }
            Logger.logInfo("NewGroupNetManager", "群信息请求结果通知，s=" + s);
            BroadcastManager.ChatBroadcasts.sendGroupInfoResponse(context, rt, s);
        }
        Logger.logInfo("NewGroupNetManager", "群信息请求结果结束,result=" + rt + ",parentSeq=" + seq + ",pool.size=" + groupPool.size() + ",child.size=" + childToParentSeq.size() + ",seq.size=" + seqData.size());
    }

    /**
     * 请求群列表
     *
     * @param seq 序列号
     */
    private void requestGroupList(long seq) {
        Logger.logInfo("NewGroupNetManager", "群列表请求，seq=" + seq);
        // The list request uses the caller seq directly with no child. On a send failure
        // onGroupInfoFinished finds no mapping and notifies just this seq.
        int rt = netApi.getGroupList(seq);
        if (rt != 0) {
            onGroupInfoFinished(rt, seq);
        }
    }

    /**
     * 群列表响应
     *
     * @param rt     结果
     * @param object   数据
     * @param seq 序列号
     */
    @SuppressWarnings("unchecked")
    private void onGroupListResponse(int rt, Object object, long seq) {
        Logger.logInfo("NewGroupNetManager", "群列表响应,result=" + rt + ",seq=" + seq);
        if (rt != 0) {
            onGroupInfoFinished(rt, seq);
            return;
        }
        List<GroupList> groupLists;
        if (object instanceof List) {
            groupLists = (List<GroupList>) object;
        } else {
            groupLists = null;
        }
        // An empty group list ends the round with rt 0, not as an error.
        if (groupLists == null || groupLists.isEmpty()) {
            onGroupInfoFinished(rt, seq);
        } else {
            List<Integer> groupIds = new ArrayList<>();
            for (GroupList groupList : groupLists) {
                groupIds.add(groupList.getGroupId());
            }
            // The IDs are passed under the same seq, so the caller is notified only after the
            // whole info pipeline completes.
            requestGroupInfo(groupIds, seq);
        }
    }

    /**
     * 群版本响应
     *
     * @param rt      结果
     * @param object   数据
     * @param seq 序列号
     */
    @SuppressWarnings("unchecked")
    private synchronized void onGroupVersionResponse(int rt, Object object, long seq) {
        Logger.logInfo("NewGroupNetManager", "群版本响应, result=" + rt + ",object=" + object + ",seq=" + seq);
        // seq is a version chunk seq whose parent is the version seq. The lookup yields 0 when no
        // mapping exists, for example after a reset.
        long parentSeq = childToParentSeq.get(seq, 0L);
        childToParentSeq.remove(seq);
        if (rt != 0) {
            onGroupVersionResult(rt, parentSeq);
        } else {
            List<GroupVersion> groupVersions;
            if (object instanceof List) {
                groupVersions = (List<GroupVersion>) object;
            } else {
                groupVersions = null;
            }
            if (groupVersions == null || groupVersions.isEmpty()) {
                onGroupVersionResult(rt, parentSeq);
            } else {
                // Versions from all chunks accumulate under the version seq: the first non-empty
                // reply stores its list and later ones append to it. onGroupVersionResult waits
                // until the last chunk is in.
                Object data = seqData.get(parentSeq);
                List<GroupVersion> groupList;
                if (data instanceof List) {
                    groupList = (List<GroupVersion>) data;
                } else {
                    groupList = null;
                }
                if (groupList == null || groupList.isEmpty()) {
                    seqData.put(parentSeq, groupVersions);
                } else {
                    groupList.addAll(groupVersions);
                }
                onGroupVersionResult(rt, parentSeq);
            }
        }
    }

    /**
     * 群版本结果
     *
     * @param rt      结果
     * @param parentSeq 序列号
     */
    @SuppressWarnings("unchecked")
    private synchronized void onGroupVersionResult(int rt, long parentSeq) {
        if (childToParentSeq.containsValue(parentSeq)) {
            Logger.logInfo("NewGroupNetManager", "群版本结果请求未结束, result=" + rt + ",seq=" + parentSeq);
            return;
        }
        Logger.logInfo("NewGroupNetManager", "群版本结果, result=" + rt + ",seq=" + parentSeq);
        long seq = parentSeq;
        // The collected versions are taken out and removed. If nothing was collected there is
        // nothing to compare, and the round ends.
        Object data = seqData.get(seq);
        seqData.remove(seq);
        List<GroupVersion> groupVersions;
        if (data instanceof List) {
            groupVersions = (List<GroupVersion>) data;
        } else {
            groupVersions = null;
        }
        if (groupVersions == null || groupVersions.isEmpty()) {
            onGroupInfoFinished(rt, seq);
            return;
        }
        Logger.logInfo("NewGroupNetManager", "群版本结果, size=" + groupVersions.size() + ",seq=" + seq);
        // Each server entry is matched by group ID against the locally stored groups, with base
        // and member versions checked separately.
        List<DBGroupChatInfo> groupInfos = groupInfoManager.getAllGroups(false);
        List<Integer> groupInfoIds = new ArrayList<>();
        List<Integer> groupMemberIds = new ArrayList<>();
        for (GroupVersion groupVersion : groupVersions) {
            boolean needRequest = true;
            boolean needMember = true;
            if (groupVersion != null) {
                long groupId = groupVersion.getGroupId();
                int baseVersion = groupVersion.getGroupBaseVersion();
                int memberVersion = groupVersion.getGroupMemberVersion();
                DBGroupChatInfo local = null;
                if (groupInfos != null && !groupInfos.isEmpty()) {
                    for (DBGroupChatInfo groupInfo : groupInfos) {
                        if (groupInfo != null && groupId == groupInfo.getGroupId()) {
                            local = groupInfo;
                            // An equal base version skips the info request, and an equal member
                            // version skips the member request. A group missing locally needs
                            // both.
                            if (baseVersion == local.getBaseVersion()) {
                                needRequest = false;
                            }
                            if (memberVersion == local.getMemberVersion()) {
                                needMember = false;
                            }
                            break;
                        }
                    }
                }
                // A group needing anything gets a pool record holding the local copy, or a new
                // object with only the ID. The record is stamped with the server versions so it is
                // saved with them.
                if (needRequest || needMember) {
                    GroupChatRequest request = groupPool.get(groupId);
                    if (request == null) {
                        // A group not yet pooled is pooled under the version seq.
                        request = new GroupChatRequest(null, seq);
                        groupPool.put(groupId, request);
                    }
                    if (local == null) {
                        local = new DBGroupChatInfo();
                        local.setGroupId(groupId);
                    }
                    local.setBaseVersion(baseVersion);
                    local.setMemberVersion(memberVersion);
                    request.setInfo(local);
                }
                if (needRequest) {
                    groupInfoIds.add((int) groupId);
                }
                if (needMember) {
                    groupMemberIds.add((int) groupId);
                }
            }
        }

        Logger.logInfo("NewGroupNetManager", "群版本结果,baseList,size=" + groupInfoIds.size() + ",memberList.size=" + groupMemberIds.size());

        // Everything is up to date, so the round ends at once.
        if (groupMemberIds.isEmpty() && groupInfoIds.isEmpty()) {
            onGroupInfoFinished(rt, seq);
            return;
        }

        boolean hasMember = false;
        if (!groupInfoIds.isEmpty()) {
            // Info chunks are mapped to the version seq, so they join the same completion check as
            // the member requests.
            requestInChunks(groupInfoIds, 2, seq);
        }

        if (!groupMemberIds.isEmpty()) {
            // One member request per group. The group ID is stored under the member seq so the
            // replies can find the pool record.
            for (Iterator<Integer> iterator = groupMemberIds.iterator(); iterator.hasNext(); ) {
                int groupId = iterator.next();
                long memberSeq = CharUtils.nextSeq();
                // Mapped before the send, as in sendGroupRequest: the answer may come first.
                childToParentSeq.put(memberSeq, seq);
                seqData.put(memberSeq, groupId);
                rt = netApi.queryGroupMembers(groupId, memberSeq);
                Logger.logInfo("NewGroupNetManager", "请求群成员,groupId=" + groupId + ",memberSeq=" + memberSeq);
                if (rt == 0) {
                    hasMember = true;
                } else {
                    childToParentSeq.remove(memberSeq);
                    seqData.remove(memberSeq);
                }
            }
            // No member request went out, so this finishes with the last send's error code. If
            // info chunks are still pending, onGroupInfoFinished returns early and waits for them.
            if (!hasMember) {
                onGroupInfoFinished(rt, seq);
            }
        }
    }

    /**
     * Final step of the member branch, entered with the member seq from onGroupMembersResponse.
     * Here that seq's mapping and stored group ID are released, which can let the version seq
     * complete.
     */
    public synchronized void onGroupMemberDetailResponse(int rt, List<DBUserInfo> results, long seq) {
        long parentSeq = childToParentSeq.get(seq, 0L);
        childToParentSeq.remove(seq);
        Object data = seqData.get(seq);
        seqData.remove(seq);
        int groupId = 0;
        if (data instanceof Integer) {
            groupId = (Integer) data;
        }
        Logger.logInfo("NewGroupNetManager", "群成员详情响应,result=" + rt + ",groupId=" + groupId + ",size=" + (results != null ? results.size() : 0) + ",seq=" + seq);

        if (rt != 0) {
            onGroupInfoFinished(rt, parentSeq);
        } else {
            GroupChatRequest request = groupPool.get((long) groupId);
            DBGroupChatInfo groupInfo;
            // If results, the pool record or its info is missing, the round for this member seq
            // ends without building an avatar or name.
            if (results == null || results.isEmpty() || request == null || (groupInfo = request.getInfo()) == null) {
                onGroupInfoFinished(rt, parentSeq);
            } else {
                List<DBFriend> friendList = groupInfo.getFriendList();
                if (friendList == null || friendList.isEmpty()) {
                    onGroupInfoFinished(rt, parentSeq);
                } else {
                    // Stored friends of this group are checked against the current members.
                    // compareState 0 on a stored entry means not yet matched, and a match sets it
                    // to 2.
                    List<DBFriend> cloudFriendList = friendManager.getFriendsByGroup(groupId, false);
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (DBFriend friend : groupInfo.getFriendList()) {
                        long uid = friend.getUid();
                        if (cloudFriendList != null && !cloudFriendList.isEmpty()) {
                            for (DBFriend cloudFriend : cloudFriendList) {
                                if (cloudFriend.getCompareState() == 0 && cloudFriend.getUid() == uid) {
                                    cloudFriend.setCompareState(2);
                                    break;
                                }
                            }
                        }
                        // Only the first ten members found in the results are used: each gets its
                        // user info attached and adds its avatar ID to a '|'-joined string. With
                        // 12 matched members, ten IDs are joined and the last two members get no
                        // user info.
                        for (DBUserInfo userInfo : results) {
                            if (userInfo.getId() == uid) {
                                if (count <= 9) {
                                    count++;
                                    friend.setUserInfo(userInfo);
                                    if (sb.length() != 0) {
                                        sb.append("|");
                                    }
                                    sb.append(userInfo.getAvatarId());
                                }
                                break;
                            }
                        }
                    }
                    // Stored friends still at compareState 0 are no longer in the member list.
                    // Unless already in state 9, they are set to state 9, which the log reports as
                    // hidden.
                    if (cloudFriendList != null && !cloudFriendList.isEmpty()) {
                        for (DBFriend cloudFriend : cloudFriendList) {
                            if (cloudFriend != null && cloudFriend.getCompareState() == 0 && cloudFriend.getState() != 9) {
                                Logger.logInfo("NewGroupNetManager", "用户:" + cloudFriend.getRemark() + " 已隐藏,groupId=" + groupId);
                                friendManager.updateFriendState(cloudFriend.getGroupId(), cloudFriend.getUid(), 9);
                            }
                        }
                    }

                    // The temporary name joins the member names and falls back to the string
                    // resource when the join is empty.
                    String temp = DabaoHelper.joinFriendNames(groupInfo.getFriendList());
                    groupInfo.setTempName(TextUtils.isEmpty(temp) ? context.getString(R.string.qh_group_chat) : temp);
                    // A non-empty avatar is what lets onGroupInfoFinished save this group; a group
                    // with no matched member details ends up with an empty avatar.
                    groupInfo.setAvatar(sb.toString());

                    onGroupInfoFinished(rt, parentSeq);
                }
            }
        }
    }

    /**
     * A successful reply keeps the member seq mapped and its data stored, so the version seq stays
     * pending until onGroupMemberDetailResponse runs for the same seq.
     */
    private void onGroupMembersResponse(int rt, Object object, long seq) {
        Logger.logInfo("NewGroupNetManager", "群成员列表响应,result=" + rt + ",seq=" + seq);
        long parentSeq = childToParentSeq.get(seq, 0L);

        Object data = seqData.get(seq);
        int groupId = 0;
        if (data instanceof Integer) {
            groupId = (Integer) data;
        }

        if (rt != 0) {
            childToParentSeq.remove(seq);
            seqData.remove(seq);
            onGroupInfoFinished(rt, parentSeq);
        } else {
            List<GroupMember> members;
            if (object instanceof List) {
                members = (List<GroupMember>) object;
            } else {
                members = null;
            }
            GroupChatRequest request = groupPool.get((long) groupId);
            // With no members or no pool record, the seq is released and the round finishes with
            // -1.
            if (members == null || members.isEmpty() || request == null || request.getInfo() == null) {
                childToParentSeq.remove(seq);
                seqData.remove(seq);
                onGroupInfoFinished(-1, parentSeq);
            } else {
                DBGroupChatInfo info = request.getInfo();
                List<DBFriend> list = new ArrayList<>();
                List<Integer> results = new ArrayList<>();
                // Each member becomes a DBFriend with only group ID, remark and UID set; user
                // details are attached later.
                for (GroupMember member : members) {
                    DBFriend friend = new DBFriend();
                    friend.setGroupId(groupId);
                    friend.setRemark(member.getMemberRemarks());
                    friend.setUid(member.getMemberUid());
                    results.add(member.getMemberUid());
                    list.add(friend);
                }

                info.setFriendList(list);
                friendManager.saveFriends(list);
                Logger.logInfo("NewGroupNetManager", "群成员列表响应,groupId=" + groupId + ",size=" + results.size() + ",seq=" + seq);
                // The member seq goes out with the UID list, and onGroupMemberDetailResponse uses
                // that seq to find the group ID and parent again.
                BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, results, seq);
            }
        }
    }


    /**
     * Same reset as refreshGroupList but without starting a request; callers still waiting receive
     * no broadcast.
     */
    public void clear() {
        seqData.clear();
        childToParentSeq.clear();
        groupPool.clear();
    }

    /**
     * 处理网络响应
     *
     * @param msgId 消息ID
     * @param rt    结果
     * @param obj   数据
     * @param seq   序列号
     */
    public void dispatchResponse(int msgId, int rt, Object obj, long seq) {
        Logger.logInfo("NewGroupNetManager", "handleRecv, cmd=" + msgId + ",result=" + rt + ",seq=" + seq);
        // Routes by message ID: 63 group list, 64 group info, 72 versions, 74 member list. Other
        // IDs are ignored, and member details arrive through onGroupMemberDetailResponse instead.
        switch (msgId) {
            case 63: {
                onGroupListResponse(rt, obj, seq);
                break;
            }
            case 64: {
                onGroupInfoResponse(rt, obj, seq);
                break;
            }
            case 72: {
                onGroupVersionResponse(rt, obj, seq);
                break;
            }
            case 74: {
                onGroupMembersResponse(rt, obj, seq);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 群信息请求响应
     *
     * @param rt      结果
     * @param object   数据
     * @param seq 序列号
     */
    @SuppressWarnings("unchecked")
    private void onGroupInfoResponse(int rt, Object object, long seq) {
        Logger.logInfo("NewGroupNetManager", "群信息响应, result=" + rt + ",seq=" + seq);
        // seq is an info chunk seq whose parent is the version seq; the mapping is removed before
        // any result handling.
        long parentSeq = childToParentSeq.get(seq, 0L);
        childToParentSeq.remove(seq);
        if (rt != 0) {
            onGroupInfoFinished(rt, parentSeq);
        } else {
            List<GroupInfo> groupInfos;
            if (object instanceof List) {
                groupInfos = (List<GroupInfo>) object;
            } else {
                groupInfos = null;
            }
            if (groupInfos == null || groupInfos.isEmpty()) {
                // An empty or non-list reply is reported as -1.
                onGroupInfoFinished(-1, parentSeq);
            } else {
                Logger.logInfo("NewGroupNetManager", "群信息响应, result=" + rt + ",size=" + groupInfos.size() + ",seq=" + seq);
                for (GroupInfo groupInfo : groupInfos) {
                    if (groupInfo != null) {
                        int groupId = groupInfo.getGroupId();
                        GroupChatRequest request = groupPool.get((long) groupId);
                        // Only groups with a pool record are updated. Announcement, owner and name
                        // are copied into that record, which onGroupInfoFinished later saves.
                        if (request != null && request.getInfo() != null) {
                            DBGroupChatInfo info = request.getInfo();
                            info.setAnnouncement(groupInfo.getAnnouncement());
                            info.setAdminId(groupInfo.getGroupOwner());
                            info.setName(groupInfo.getGroupName());
                        }
                    }
                }
                onGroupInfoFinished(rt, parentSeq);
            }
        }
    }
}
