/*
 * Keeps the local company store in step with the server through one list request that fans out
 * into sub-requests. A list request, from queryCompanyList or from requestCompanyInfo for one
 * company, records its seq in companyIdBySeq. onReceive routes the list reply to
 * handleCompanyListResponse, which prunes stale companies and members and then sends base-info
 * batches and member batches under fresh sub-seqs tied to the parent in subRequestSeqs. Base-info
 * replies save company details, departments, servers and robots, then answer the caller by
 * broadcast or by notifying the seqs waiting on that company through its SeqTracker. The four maps
 * are shared state, and a reply whose seq is not in the matching map is ignored.
 */
package com.selrilia.dabao.manager.net.company;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.JsonUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyInfo;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;
import com.veldevel.net.Department;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryCompanyMember;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One instance holds all request bookkeeping. Its public methods are synchronized, except
 * buildMemberQueries, which touches no shared state.
 */
public class CompanyNetManager {

    /**
     * Used as the sender for the broadcasts this class sends.
     */
    private Context context;
    private NetApi netApi;

    /**
     * Looked up by uid; a uid with no cached user info is queued for a user-info request.
     */
    private UserInfoDBManager contactCache;

    private CompanyStore companyDbManager;

    /**
     * Turns member uid lists, departments, servers, robots and admins into the JSON strings stored
     * on DBCompany.
     */
    private JsonUtil memberConverter;

    /**
     * This is the id of the single company that requestCompanyInfo is asking for, or -1 for a
     * plain list request. It goes back to -1 when requestCompanyInfo returns. Because it is one
     * shared field, its value is copied per seq into companyIdBySeq when a list request goes out.
     */
    private long currentCompanyId = -1;

    /**
     * Maps a list seq to the company id it was sent for, or to -1 for a plain list request. A list
     * reply is let through only while its seq is here, and the entry is removed by finishRequest
     * or when a base-info batch succeeds.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> companyIdBySeq = new HashMap<>();
    /**
     * Maps a sub-request seq (a base-info batch or a member batch) to its parent list seq. A reply
     * is handled only while its sub-seq is here, and finishRequest holds off teardown while any
     * value still equals the parent.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long /** seq */, Long /** request company id */> subRequestSeqs = new HashMap<>();
    /**
     * Maps a company id to the tracker of seqs waiting on that company, so repeat requests for one
     * company share a single list request until the tracker expires.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long/** company id */, SeqTracker> companyRequests = new HashMap<>();
    /**
     * Maps a parent list seq to the companies, keyed by id, that need base info; every base-info
     * batch of that parent reads it.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long/** seq */, Map<Long/** company id */, DBCompany>> companyMapsBySeq;

    /**
     * Only gathers singletons; nothing is sent until a query method is called.
     */
    public CompanyNetManager(Context context) {
        this.context = context;
        netApi = NetApi.getInstance();
        contactCache = UserInfoDBManager.getInstance();
        companyDbManager = CompanyStore.getInstance();
        companyMapsBySeq = new HashMap<>();
        memberConverter = JsonUtil.getInstance();
    }

    /**
     * 清除缓存
     */
    public synchronized void clearCache() {
        // A reply that arrives later for a forgotten seq finds no map entry and is ignored.
        // currentCompanyId is left as it is.
        companyMapsBySeq.clear();
        subRequestSeqs.clear();
        companyRequests.clear();
        companyIdBySeq.clear();
    }

    /**
     * 接收返回处理消息
     *
     * @param cmd
     * @param result
     * @param obj
     * @param seq
     */
    public synchronized void onReceive(int cmd, int result, Object obj, long seq) {
        Logger.logInfo("-->CompanyNetManager", "company recv cmd= " + cmd + " result= " + result + " object= " + obj
                + " seq= " + seq);
        // Runs under this object's lock, so a reply can't interleave with a request that is
        // registering its seq. Commands other than these three are dropped.
        switch (cmd) {
            case 125:
                // 获取公司列表
                handleCompanyListResponse(result, obj, seq);
                break;
            case 126:
                // 获取公司基本信息
                handleCompanyBaseInfoResponse(result, obj, seq);
                break;
            case 130:
                // 获取公司成员
                handleCompanyMemberResponse(result, obj, seq);
                break;
            default:
                break;
        }
    }

    /**
     * 请求公司列表
     *
     * @param seq
     */
    public synchronized void queryCompanyList(long seq) {
        // Starting a list request drops the company maps of list requests no longer in flight.
        companyMapsBySeq.keySet().retainAll(companyIdBySeq.keySet());
        // This records which company, if any, the seq was sent for, since a later request can
        // overwrite currentCompanyId before this response arrives. The entry is also what lets
        // handleCompanyListResponse accept the response, so it is made before the send (the
        // response comes on another thread).
        companyIdBySeq.put(seq, currentCompanyId);
        // Any non-zero send result counts as failure. finishRequest then tears down the entry just
        // made, and a plain list request gets that error by broadcast.
        int result = netApi.queryCompany(seq);
        if (result != 0) {
            finishRequest(result, seq);
        }
    }

    /**
     * 完成请求，恢复数据初始状态
     *
     * @param seq
     */
    private void finishRequest(int result, long seq) {
        // Default form: teardown waits until no sub-request of the parent remains.
        finishRequest(result, seq, false);
    }

    /**
     * Answers and forgets one list request. Example: requestCompanyInfo(-1, 7) calls this with
     * result -1; no map holds seq 7, so nothing is notified, no tracker is found, and -1 is
     * broadcast to seq 7. A requested id of 0 is neither notified nor broadcast, since only ids
     * above 0 notify and only null or negative ids broadcast.
     */
    private void finishRequest(int result, long seq, boolean membersMayBePending) {
        Logger.logInfo("-->CompanyNetManager", "getCompanyResult,result=" + result + ",seq=" + seq);
        // Nothing is torn down while any entry in subRequestSeqs still points at this parent seq.
        // Every sub-request of the parent must be removed first, except when a base-info reply
        // fails: it answers at once, as a successful one does, while member queries still run.
        if(membersMayBePending || !subRequestSeqs.containsValue(seq)){
            Long requestedCompanyId = companyIdBySeq.get(seq);
            if (requestedCompanyId != null && requestedCompanyId > 0) {
                // Must run before the entry is removed further down, because notifyWaitingRequests
                // finds the company through companyIdBySeq.get(seq).
                notifyWaitingRequests(result, seq);
            }

            // The tracker is keyed by the company id taken from companyIdBySeq, so it is removed
            // before that entry goes; a null or -1 key matches no tracker.
            if (companyRequests.containsKey(companyIdBySeq.get(seq))) {
                companyRequests.remove(companyIdBySeq.get(seq));
            }

            if (companyIdBySeq.containsKey(seq)) {
                companyIdBySeq.remove(seq);
            }
            // Only plain list requests get an error by broadcast here. Single-company callers were
            // answered through notifyWaitingRequests above, and a success is broadcast by the list
            // or base-info handler instead.
            if(result != 0 && (requestedCompanyId == null || requestedCompanyId < 0)){
                BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, seq);
            }
        }
    }

    /**
     * 构建查询成员请求对象
     *
     * @param companyId
     * @param uids
     * @param memberList
     */
    public void buildMemberQueries(int companyId, ArrayList<Integer> uids, List<QueryCompanyMember> memberList) {
        // Splits the uid list into QueryCompanyMember objects of at most REQUEST_MAX_LIST_COUNT
        // uids each and appends them to memberList in order. If the limit were 100, 250 uids would
        // give queries of 100, 100 and 50. An empty list still gives one query with no uids.
        if (uids.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            ArrayList<Integer> subList = new ArrayList<>();
            subList.addAll(uids.subList(0, Constant.REQUEST_MAX_LIST_COUNT));
            QueryCompanyMember cm = new QueryCompanyMember();
            cm.setCompanyId(companyId);
            cm.setMembers(subList);
            memberList.add(cm);

            ArrayList<Integer> restList = new ArrayList<>();
            restList.addAll(uids.subList(Constant.REQUEST_MAX_LIST_COUNT, uids.size()));
            buildMemberQueries(companyId, restList, memberList);
        } else {
            QueryCompanyMember cm = new QueryCompanyMember();
            cm.setCompanyId(companyId);
            cm.setMembers(uids);
            memberList.add(cm);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCompanyListResponse(int result, Object obj, long seq) {
        // Only list seqs that are still registered are handled; a reply after teardown or
        // clearCache is dropped.
        if (companyIdBySeq.containsKey(seq)) {
            List<CompanyInfo> companyInfoList;
            if (obj instanceof List<?>) {
                companyInfoList = (List<CompanyInfo>) obj;
            } else {
                companyInfoList = null;
            }

            // A failed result, or a body that is not a list, ends the request here before anything
            // in the store is touched.
            if (result != 0 || companyInfoList == null) {
                finishRequest(result, seq);
                return;
            }

            // Runs before the loop, so local companies missing from the reply are deleted, hidden
            // ones aside, even if every listed company turns out to be current.
            removeStaleCompanies(companyInfoList);
            ArrayList<Integer> companyIdList = new ArrayList<>();
            List<QueryCompanyMember> memberList = new ArrayList<>();

            List<DBCompany> companyList = new ArrayList<>();
            for (CompanyInfo companyInfo : companyInfoList) {
                if (companyInfo != null) {

                    DBCompany company = companyDbManager.findCompany(companyInfo.getCompanyId());

                    // Members are pruned for every listed company, including ones skipped below as
                    // up to date.
                    removeStaleMembers(companyInfo);

                    if (company != null) {
                        Logger.logInfo("-->CompanyNetManager", "company id: " + companyInfo.getCompanyId() + " company version : " + companyInfo.getCompanyVersion() + " old version: " + company.getVersion() + " member size: " + companyInfo.getMembers().size());
                        // A stored company is left alone only when its version matches and its
                        // name, admins and robots are all set; the base-info handler fills these.
                        // So a company whose base info never arrived is queried again even at the
                        // same version.
                        if (company.getVersion() == companyInfo.getCompanyVersion()
                                && !TextUtils.isEmpty(company.getName())
                                && !TextUtils.isEmpty(company.getAdmins())
                                && !TextUtils.isEmpty(company.getRobots())) {

                        } else {
                            companyIdList.add(companyInfo.getCompanyId());
                            // 创建查询成员请求对象
                            buildMemberQueries(companyInfo.getCompanyId(), companyInfo.getMembers(), memberList);

                            // Status, version and the member uid list come from the list reply;
                            // the name and the other details wait for base info.
                            company.setStatus(companyInfo.getStatus());
                            company.setVersion(companyInfo.getCompanyVersion());
                            company.setMembers(memberConverter.toJson(companyInfo.getMembers()));
                            companyList.add(company);
                        }
                    } else {
                        companyIdList.add(companyInfo.getCompanyId());
                        // 创建查询成员请求对象
                        buildMemberQueries(companyInfo.getCompanyId(), companyInfo.getMembers(), memberList);

                        DBCompany dbCompany = new DBCompany();
                        dbCompany.setCompanyId(companyInfo.getCompanyId());
                        dbCompany.setStatus(companyInfo.getStatus());
                        // A new company gets Constant.UID, cast to int, as its owner.
                        dbCompany.setOwnerId((int) Constant.UID);
                        dbCompany.setVersion(companyInfo.getCompanyVersion());
                        dbCompany.setMembers(memberConverter.toJson(companyInfo.getMembers()));
                        companyList.add(dbCompany);
                    }
                }
            }
            //公司数据或这公司成员的uid为空
            Logger.logInfo("-->CompanyNetManager", "compay list size : " + (companyIdList != null ? companyIdList.size() : 0)
                    + "member list size: " + (memberList != null ? memberList.size() : 0));
            // Nothing needs fetching. A single-company request is finished with result -1, which
            // goes to its waiting seqs, while a plain list request gets a broadcast with the
            // reply's result, which is 0 at this point.
            if (companyIdList.isEmpty()) {
                if(companyIdBySeq.get(seq) != -1){
                    finishRequest(-1, seq);
                }else{
                    BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, seq);
                }

                return;
            }

            // Companies are keyed by their long id so the base-info handler can find each one by
            // the id in its reply.
            Map<Long, DBCompany> companyMap = new HashMap<>();
            for (DBCompany company : companyList) {
                companyMap.put(company.getCompanyId(), company);
            }

            // Stored before any sub-request goes out, so the first base-info reply already finds
            // the map.
            companyMapsBySeq.put(seq, companyMap);
            // All base-info batches go out before the member queries, and every batch has this seq
            // as its parent in subRequestSeqs.
            queryCompanyInfoInBatches(companyIdList, seq);


            if (!companyIdList.isEmpty()) {
                // 查询成员详细信息
                for (QueryCompanyMember qcm : memberList) {
                    // Each member query is a separate sub-request. A successful member reply only
                    // saves members and never finishes the parent; the base-info replies do that.
                    queryMembers(qcm, seq);
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void handleCompanyBaseInfoResponse(int result, Object obj, long seq) {
        // Handles replies to base-info batches; the parent list seq is found through
        // subRequestSeqs.
        if (subRequestSeqs.containsKey(seq)) {
            List<CompanyBaseInfo> companyInfos;
            if (obj instanceof List<?>) {
                companyInfos = (List<CompanyBaseInfo>) obj;
            } else {
                companyInfos = null;
            }

            if (result != 0 || companyInfos == null || companyInfos.isEmpty()) {
                // On failure the sub-seq is removed and, because of the true flag, the parent is
                // torn down at once even while member queries are pending. Its company map stays
                // until the next queryCompanyList drops maps whose seq is gone.
                finishRequest(result, subRequestSeqs.remove(seq), true);
                return;
            }

            List<DBCompany> companyList = new ArrayList<>();
            // The parent's map holds the companies, not this sub-seq. When the map is missing or
            // empty, control goes to the else branch.
            Map<Long, DBCompany> companyMap = companyMapsBySeq.get(subRequestSeqs.get(seq));
            Logger.logInfo("-->CompanyNetManager", "getCompanyBaseInfoResponse, company map= " + companyMap);
            if (companyMap != null && !companyMap.isEmpty()) {
                for (CompanyBaseInfo companyInfo : companyInfos) {
                    // Reply entries for companies this parent did not ask about are skipped.
                    if (companyMap.get((long) companyInfo.getCompanyId()) != null) {
                        // The clone, not the map entry, gets the base-info fields and is what gets
                        // saved.
                        DBCompany company = companyMap.get((long) companyInfo.getCompanyId()).clone();
                        company.setName(companyInfo.getName());
                        company.setLogoUrl(companyInfo.getLogoUrl());
                        company.setSize(companyInfo.getSize());
                        company.setPermission(companyInfo.getPermission());
                        company.setDepartments(memberConverter.toJson(companyInfo.getDepartments()));
                        company.setServers(memberConverter.toJson(companyInfo.getServers()));
                        company.setRobots(memberConverter.toJson(companyInfo.getRobots()));
                        company.setAdmins(memberConverter.toJson(companyInfo.getAdmins()));
                        companyList.add(company);
                    }
                }

                // Departments, servers and robots are saved before the companies themselves.
                saveCompanyDetails(companyInfos);

                companyDbManager.saveCompanies(companyList);
                for (DBCompany dbCompany : companyList) {
                    if (dbCompany != null) {
                        // Every saved company gets a group session keyed by its own id.
                        SessionDBManager.getInstance().ensureSession(dbCompany.getCompanyId(), DBSession.ROOM_TYPE_GROUP, dbCompany.getCompanyId());
                    }
                }
                Logger.logInfo("-->CompanyNetManager", "请求单个公司的id: " + currentCompanyId);
                // Decides how the parent is answered: plain list requests by broadcast,
                // single-company ones by notifying their waiting seqs. Once the entry is removed
                // below, a later successful batch of the same parent finds null here and
                // broadcasts.
                Long requestedCompanyId = companyIdBySeq.get(subRequestSeqs.get(seq));
                if (requestedCompanyId == null || requestedCompanyId < 0) {
                    BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, subRequestSeqs.get(seq));
                } else {
                    // Called before the removals below because it reads companyIdBySeq for the
                    // parent.
                    notifyWaitingRequests(result, subRequestSeqs.get(seq));
                }
                // The tracker is removed by company id before the seq mapping that supplies that
                // id.
                companyRequests.remove(companyIdBySeq.get(subRequestSeqs.get(seq)));
                companyIdBySeq.remove(subRequestSeqs.get(seq));
                Long parentSeq = subRequestSeqs.remove(seq);
                // The parent's map is dropped once no sub-request of that parent is pending, so a
                // later base-info batch of the same parent still finds it.
                if (!subRequestSeqs.containsValue(parentSeq)) {
                    companyMapsBySeq.remove(parentSeq);
                }
            } else {
                // With no company map for the parent, the sub-seq is removed and finishRequest
                // tears down only if no other sub-request of the parent is pending.
                Logger.logInfo("-->CompanyNetManager", "getCompanyBaseInfoResponse, not exist map= " + companyMapsBySeq.isEmpty());
                finishRequest(result, subRequestSeqs.remove(seq));
            }

        }
    }

    /**
     * Writes department, server and robot records for every company in the reply, then asks for
     * user info on robot uids that are not cached yet. Records from all companies are gathered
     * first and saved with one call per kind.
     */
    private void saveCompanyDetails(List<CompanyBaseInfo> companyInfos) {
        if (companyInfos != null && !companyInfos.isEmpty()) {
            List<DBCompanyTeam> teamList = new ArrayList<>();
            List<DBMember> memberList = new ArrayList<>();
            ArrayList<Integer> memberIdList = new ArrayList<>();
            for (CompanyBaseInfo companyInfo : companyInfos) {
                ArrayList<Department> departmentList = companyInfo.getDepartments();
                ArrayList<CompanyServer> serverList = companyInfo.getServers();
                ArrayList<CompanyRobot> robotList = companyInfo.getRobots();

                // Stale records are deleted per company before the new ones are saved, so the
                // saves below aren't undone.
                removeStaleDepartments(companyInfo);
                removeStaleServers(companyInfo);
                removeStaleRobots(companyInfo);

                if (departmentList != null && !departmentList.isEmpty()) {
                    for (Department department : departmentList) {
                        DBCompanyTeam team = new DBCompanyTeam();
                        team.setDepartmentId((long) department.getId());
                        team.setOwnerId((int) Constant.UID);
                        team.setName(department.getName());
                        team.setSize(department.getSize());
                        team.setDesc(department.getDesc());
                        team.setAdminUid(department.getAdminUid());
                        team.setCompanyId((long) companyInfo.getCompanyId());

                        team.setUpDepartment(ContactHelper.lowestFlagBits(department.getId()));
                        // Duplicate departments are skipped, as judged by DBCompanyTeam's own
                        // equality.
                        if (!teamList.contains(team)) {
                            teamList.add(team);
                        }
                        Logger.logInfo("-->CompanyNetManager", "department name: " + department.getName() + " department uid: " + department.getId());
                    }
                }

                if (serverList != null && !serverList.isEmpty()) {
                    for (CompanyServer server : serverList) {
                        // Null servers are skipped.
                        if (server != null) {
                            DBMember member = ContactHelper.serverToMember(server, companyInfo.getCompanyId());
                            if (!memberList.contains(member)) {
                                memberList.add(member);
                            }

                            Logger.logInfo("-->CompanyNetManager", "server name: " + server.getName() + " server uid: " + server.getUid());
                        }
                    }
                }

                if (robotList != null && !robotList.isEmpty()) {
                    for (CompanyRobot robot : robotList) {
                        DBMember member = ContactHelper.robotToMember(robot, companyInfo.getCompanyId());
                        if (!memberList.contains(member)) {
                            memberList.add(member);
                        }
                        Logger.logInfo("-->CompanyNetManager", "robot name: " + robot.getName() + " robot uid: " + robot.getDevUid());

                        // Robots whose devUid has no cached user info are queued for a user-info
                        // request.
                        if (contactCache.findUserInfoById(robot.getDevUid()) == null) {
                            memberIdList.add(robot.getDevUid());
                        }
                    }
                }
            }

            // One save per kind, covering all companies in the reply.
            companyDbManager.saveCompanyTeams(teamList);
            companyDbManager.saveMembers(memberList);
            Logger.logInfo("-->CompanyNetManager", "insert member to db  team size: "
                    + teamList.size() + " robot and server size: " + memberList.size());

            requestMembersInBatches(memberIdList);

        }
    }

    /**
     * Deletes stored teams of this company whose department id is absent from the reply. A null
     * department list deletes nothing, while an empty one deletes every team of the company.
     */
    private void removeStaleDepartments(CompanyBaseInfo companyInfo) {
        ArrayList<Department> departmentList = companyInfo.getDepartments();

        List<Integer> tempDepartmentIds = new ArrayList<>();
        List<DBCompanyTeam> teamList = companyDbManager.getTeamsByCompany((long) companyInfo.getCompanyId());
        if (departmentList != null && teamList != null) {
            for (Department department : departmentList) {
                tempDepartmentIds.add(department.getId());
            }
            for (DBCompanyTeam team : teamList) {
                if (!tempDepartmentIds.contains(team.getDepartmentId().intValue())) {
                    companyDbManager.deleteCompanyTeam(team);
                }
            }
        }
    }

    /**
     * Applies the same pruning to the stored type-2 members, compared with the reply's server
     * uids; each stored uid is cast to int for the comparison.
     */
    private void removeStaleServers(CompanyBaseInfo companyInfo) {
        ArrayList<CompanyServer> serverList = companyInfo.getServers();
        List<Integer> tempServerIds = new ArrayList<>();
        List<DBMember> serverMembers = companyDbManager.getMembersByCompanyAndType(companyInfo.getCompanyId(), 2);
        if (serverList != null && serverMembers != null) {
            for (CompanyServer server : serverList) {
                tempServerIds.add(server.getUid());
            }

            for (DBMember dbMember : serverMembers) {
                if (!tempServerIds.contains((int) dbMember.getUid())) {
                    companyDbManager.deleteMember(dbMember);
                }
            }
        }
    }

    /**
     * Applies the same pruning to the stored type-1 members, compared with the reply's robot
     * devUids.
     */
    private void removeStaleRobots(CompanyBaseInfo companyInfo) {
        ArrayList<CompanyRobot> robotList = companyInfo.getRobots();
        List<Integer> tempRobotIds = new ArrayList<>();
        List<DBMember> tobotMembers = companyDbManager.getMembersByCompanyAndType(companyInfo.getCompanyId(), 1);
        if (robotList != null && tobotMembers != null) {
            for (CompanyRobot robot : robotList) {
                tempRobotIds.add(robot.getDevUid());
            }
            for (DBMember dbMember : tobotMembers) {
                if (!tempRobotIds.contains((int) dbMember.getUid())) {
                    companyDbManager.deleteMember(dbMember);
                }
            }
        }
    }

    /**
     * Deletes each stored company that is absent from the reply, unless its status is STATE_HIDE.
     * An empty reply therefore deletes every stored company that is not hidden, and null entries
     * in the reply are ignored.
     */
    private void removeStaleCompanies(List<CompanyInfo> companyInfoList) {
        List<Integer> tempCompanyIds = new ArrayList<>();
        List<DBCompany> localCompanies = companyDbManager.getCompanies();
        for (CompanyInfo companyInfo : companyInfoList) {
            if (companyInfo != null) {
                tempCompanyIds.add(companyInfo.getCompanyId());
            }
        }
        if (localCompanies != null) {
            for (DBCompany localCompany : localCompanies) {
                if (localCompany.getStatus() == DBCompany.STATE_HIDE) {
                    continue;
                }
                if (!tempCompanyIds.contains((int) localCompany.getCompanyId())) {
                    companyDbManager.deleteCompany(localCompany);
                }
            }
        }
    }

    /**
     * Sends user-info requests in chunks of at most REQUEST_MAX_LIST_COUNT uids. Each chunk is a
     * subList view of the list passed in, and a null or empty list sends nothing.
     */
    private void requestMembersInBatches(List<Integer> memberIdList) {
        if (memberIdList != null && !memberIdList.isEmpty()) {
            if (memberIdList.size() > Constant.REQUEST_MAX_LIST_COUNT) {
                List<Integer> subList = memberIdList.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
                List<Integer> restList = memberIdList.subList(Constant.REQUEST_MAX_LIST_COUNT, memberIdList.size());
                requestMembers(subList);
                requestMembersInBatches(restList);
            } else {
                requestMembers(memberIdList);
            }
        }
    }

    private void requestMembers(List<Integer> memberIdList) {
        if (memberIdList != null && !memberIdList.isEmpty()) {
            // Each chunk gets its own fresh seq, and no map in this class tracks it.
            BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, memberIdList,
                    CharUtils.nextSeq());
        }
    }

    /**
     * Splits company ids into base-info batches of at most REQUEST_MAX_LIST_COUNT ids, all under
     * the same parent seq.
     */
    private void queryCompanyInfoInBatches(List<Integer> companyIdList, Long seq) {
        if (companyIdList != null && !companyIdList.isEmpty()) {
            if (companyIdList.size() > Constant.REQUEST_MAX_LIST_COUNT) {
                List<Integer> subList = companyIdList.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
                List<Integer> restList = companyIdList.subList(Constant.REQUEST_MAX_LIST_COUNT, companyIdList.size());
                queryCompanyInfo(subList, seq);
                queryCompanyInfoInBatches(restList, seq);
            } else {
                queryCompanyInfo(companyIdList, seq);
            }
        }
    }

    private void queryCompanyInfo(List<Integer> companyIdList, Long seq) {
        // Each batch gets a fresh seq, registered before the send (the response comes on another
        // thread) and dropped again when the send fails; then the parent request is finished with
        // the error.
        long subSeq = CharUtils.nextSeq();
        subRequestSeqs.put(subSeq, seq);
        // batches are subList views, not ArrayLists, so copy before handing them over
        int result = netApi.queryCompanyInfo(new ArrayList<>(companyIdList), subSeq);
        if (result != 0) {
            subRequestSeqs.remove(subSeq);
            // The parent is finished under the default guard, so teardown waits while earlier
            // batches are still pending.
            finishRequest(result, seq);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCompanyMemberResponse(int result, Object obj, long seq) {

        // Handles replies to member queries.
        if (subRequestSeqs.containsKey(seq)) {
            List<CompanyMember> companyMembers;
            if (obj instanceof List<?>) {
                companyMembers = (List<CompanyMember>) obj;
            } else {
                companyMembers = null;
            }
            if (result != 0 || companyMembers == null || companyMembers.isEmpty()) {
                finishRequest(result, subRequestSeqs.get(seq));
                return;
            }

            // On success the sub-seq is dropped, but the parent itself is not finished here.
            subRequestSeqs.remove(seq);

            List<Integer> memberIdList = new ArrayList<>();
            for (CompanyMember cm : companyMembers) {
                DBMember member = new DBMember();
                member.setUid(cm.getUid());
                member.setOwnerId(Constant.UID);
                member.setCompanyId((long) cm.getCompanyId());
                member.setDepartmentId((long) cm.getDepartmentId());
                member.setName(cm.getName());
                member.setTitle(cm.getTitle());
                //公司不同权限的定义
                member.setPermission(cm.getPermission());
                // Permission 1 or 2 gives type 3, and any other value gives type 0. Example:
                // permission 2 gives type 3, and permission 3 gives type 0.
                member.setType(cm.getPermission() > 0 && cm.getPermission() < 3 ? 3 : 0);
                member.setVersion(cm.getVersion());
                // Members are saved one at a time as they are built.
                companyDbManager.saveMember(member);

                // Uids without cached user info are gathered and requested after the loop.
                if (contactCache.findUserInfoById(cm.getUid()) == null) {
                    memberIdList.add(cm.getUid());
                }
            }

            requestMembersInBatches(memberIdList);
        }
    }

    /**
     * 请求成员
     *
     * @param qcm
     * @param seq
     */
    private void queryMembers(QueryCompanyMember qcm, Long seq) {
        // A null query sends nothing. Otherwise the member batch is registered under a fresh
        // sub-seq before the send; on a non-zero result it is unregistered and the parent is
        // finished under the default guard.
        if (qcm != null) {
            int result;
            long subSeq = CharUtils.nextSeq();
            subRequestSeqs.put(subSeq, seq);

            result = netApi.queryCompanyMembers(qcm, subSeq);
            if (result != 0) {
                subRequestSeqs.remove(subSeq);
                finishRequest(result, seq);
            }
        }
    }

    /**
     * Broadcasts the result to every seq the company's tracker lists as pending, then clears them.
     * The company comes from companyIdBySeq.get(seq), so callers must call this while that entry
     * exists. Copying into a HashSet first means a seq listed twice is answered once. The early
     * return on a null pending map skips the reset of currentCompanyId.
     */
    private synchronized void notifyWaitingRequests(int result, long seq) {
        Set<Long> waitingRequests = new HashSet<>();
        SeqTracker st = companyRequests.get(companyIdBySeq.get(seq));
        if (st != null) {
            Map<Long, Vector<Long>> seqs = st.getPendingSeqs();
            if (seqs == null) {
                return;
            }
            Vector<Long> seqList = seqs.get(companyIdBySeq.get(seq));

            for (Enumeration<Long> e = seqList.elements(); e.hasMoreElements(); ) {
                waitingRequests.add(e.nextElement());
            }

            for (long waitingSeq : waitingRequests) {
                BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, waitingSeq);
                Logger.logInfo("-->CompanyNetManager", "发送一起请求的公司信息响应，seq: " + waitingSeq + " result: "+result);
            }

            st.removePending(companyIdBySeq.get(seq));
        }

        currentCompanyId = -1;
    }

    /**
     * Asks for one company. The first request for an id creates its tracker and sends a list
     * request under its seq. Later requests join the tracker, and a new list request goes out only
     * when the tracker has expired. A negative id is answered at once with -1 by broadcast.
     */
    public synchronized void requestCompanyInfo(long companyId, long seq) {

        Logger.logInfo("-->CompanyNetManager", "getCompanyInfoByIdRequest...companyId: " + companyId + " seq: " + seq);

        if (companyId < 0) {
            finishRequest(-1, seq);
        } else {
            // Set so that queryCompanyList records this id against the seq.
            currentCompanyId = companyId;
            SeqTracker st = companyRequests.get(companyId);
            if (st == null) {
                Logger.logInfo("-->CompanyNetManager", "正在请求的公司信息： companyId: " + companyId + " seq: " + seq);
                SeqTracker tracker = new SeqTracker(companyId, seq);
                companyRequests.put(companyId, tracker);
                queryCompanyList(seq);
            } else {
                Logger.logInfo("-->CompanyNetManager", "已经在请求的公司信息： companyId: " + companyId + " seq: " + seq);
                st.addPending(companyId, seq);
                // An expired tracker is touched, and a fresh list request goes out under this seq,
                // which gets its own companyIdBySeq entry.
                if (st.isExpired()) {
                    Logger.logInfo("-->CompanyNetManager", "请求的公司信息超时： companyId: " + companyId + " seq: " + seq);
                    st.touch();
                    queryCompanyList(seq);
                }
            }
            // The id now lives in companyIdBySeq; a plain list request sent later must not take it.
            currentCompanyId = -1;
        }
    }

    /**
     * Removes this company's stored members, as getFilteredMembers returns them, whose uid is
     * missing from the reply's member uids.
     */
    private void removeStaleMembers(CompanyInfo info) {
        List<Integer> tempMemberIds = info.getMembers();
        List<DBMember> localCompanyMembers = companyDbManager.getFilteredMembers(info.getCompanyId());
        if (localCompanyMembers != null) {
            for (DBMember member : localCompanyMembers) {
                if (!tempMemberIds.contains((int) member.getUid())) {
                    removeMember(member);
                }
            }
        }
    }

    /**
     * A member without a database id is left alone. Otherwise its single chat session and chats
     * under this company are deleted first, then the member row, and one update broadcast is sent
     * for each removed member.
     */
    private void removeMember(DBMember member) {

        if (member == null || member.getId() == null) {
            return;
        }
        long uid = member.getUid();

        SessionDBManager.getInstance().deleteSession(uid, DBSession.ROOM_TYPE_SINGLE, member.getCompanyId());
        ChatDBManager.getInstance().deleteAllRoomChats(uid, DBSession.ROOM_TYPE_SINGLE, member.getCompanyId());
        companyDbManager.deleteMember(member);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
    }
}
