/*
 * Applies company notifications from the network to the local company store and tells the rest of
 * the app about them through broadcasts. dispatchNote picks a handler by command code. Each
 * handler acts only when result is 0 and the payload is non-null and of the expected type;
 * otherwise it passes to handleFailure, and a payload of another type is ignored. Handlers rewrite
 * companies, departments and members in CompanyStore, refresh the saved objects, request missing
 * user info through notifyUsers, and send intents so listeners can reload. Between calls the class
 * keeps nothing but the context and the two store singletons.
 */
package com.selrilia.dabao.manager.net.company;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.CompanyAddInfo;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyDeleteInfo;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;
import com.veldevel.net.CompanyServerNote;
import com.veldevel.net.CompanyUpdateInfo;
import com.veldevel.net.Department;
import com.veldevel.net.UpdateDeviceNote;

import java.util.ArrayList;
import java.util.List;

public class CompanyNoteManager {
    private CompanyStore dbManager;//存储类
    private UserInfoDBManager userCache;//用户信息缓存

    /**
     * Used for every broadcast this manager sends and held for the manager's whole lifetime.
     */
    private Context context;

    /**
     * The store singletons are fetched once here, so all handlers work on the same CompanyStore
     * and user cache instances.
     */
    public CompanyNoteManager(Context context) {
        this.context = context;
        dbManager = CompanyStore.getInstance();
        userCache = UserInfoDBManager.getInstance();
    }

    /**
     * Hides a company instead of deleting it. The copy returned by clone() gets STATE_HIDE and is
     * saved, then a local broadcast carries the id. Negative ids are ignored, while id 0 still
     * goes through the lookup.
     */
    private void deleteCompany(int companyId) {
        //应该是被提出去了吧
        if (companyId < 0) {
            return;
        }

        DBCompany company = dbManager.findCompany(companyId);
        if (company != null) {
            DBCompany tmpCompany = company.clone();
            tmpCompany.setStatus(DBCompany.STATE_HIDE);
            dbManager.saveCompany(tmpCompany);

            // Sent with LocalBroadcastManager, so it reaches receivers registered in this app's
            // process; receivers read the id from the company_id extra.
            Intent intent = new Intent("com.selrilia.dabao.company.delete.note");
            intent.putExtra("company_id", companyId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // 公司信息删除成员
    private void removeMember(DBMember member) {
        // Removes a colleague in this order: their one-to-one session in this company, then its
        // chats, then the member row, then a notice update broadcast. A null member or one without
        // a database id is skipped.
        if (member == null) {
            return;
        }

        Long id = member.getId();
        if (id == null) {
            return;
        }

        long uid = member.getUid();
        // Session and chat removal is keyed by uid, the single room type and the member's company,
        // so chats with the same uid under another company remain.
        SessionDBManager.getInstance().deleteSession(uid, DBSession.ROOM_TYPE_SINGLE, member.getCompanyId());
        ChatDBManager.getInstance().deleteAllRoomChats(uid, DBSession.ROOM_TYPE_SINGLE, member.getCompanyId());
        dbManager.deleteMember(member);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
    }

    //notify user data
    private void notifyUsers(List<Integer> memberList){
        // A null or empty list sends nothing. Otherwise one request carries all the uids with a
        // fresh sequence from CharUtils.nextSeq() instead of the note's seq.
        if(memberList != null && !memberList.isEmpty()){
            BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, memberList, CharUtils.nextSeq());
        }
    }

    /**
     * Logs every call but answers waiters only when result is non-zero. A zero result with a null
     * payload also arrives here and is only logged.
     */
    private void handleFailure(int result, long seq) {
        Logger.logInfo("-->CompanyNoteManager", "getCompanyNoteResult,result=" + result + ",seq=" + seq);
        if (result != 0) {
            BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, seq);
        }
    }

    // 修改设备后更新人员表
    private void handleDeviceUpdate(int result, Object object, long seq) {
        // Only type 1 with positive company and user ids and a non-empty name renames the stored
        // member; other notes are only logged. Example: companyId 5 with uid 0 fails the uid > 0
        // test, so nothing is saved.
        if (result == 0 && object != null) {
            if (object instanceof UpdateDeviceNote) {
                UpdateDeviceNote deviceNote = (UpdateDeviceNote) object;
                int companyId = deviceNote.getCompanyId();
                int uid = deviceNote.getUid();
                String name = deviceNote.getName();
                int type = deviceNote.getType();
                int optUid = deviceNote.getOpt_uid();
                Logger.logError("-->CompanyNoteManager", "companyid: " + companyId + " uid: " + uid + " name: " + name +
                        " type: " + type + " optid: " + optUid);
                if (type == 1 && companyId > 0 && uid > 0 && !TextUtils.isEmpty(name)) {
                    DBMember member = dbManager.findMemberByUid(companyId, uid);
                    if (member != null) {
                        member.setName(name);
                        dbManager.saveMember(member);
                        // Refreshed after the save and before the broadcast, the same order the
                        // other single-record handlers here use.
                        dbManager.refreshMember(member);
                        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.company.member.update");
                    }
                }
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //知道基本信息以后通知获取更全面信息
    private void handleBaseInfo(int result, Object object, long seq) {
        // Base info is not stored. Its arrival only triggers a full company info request that
        // reuses the note's seq.
        if (result == 0 && object != null) {
            if (object instanceof CompanyBaseInfo) {
                BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(context, seq);
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //处理公司修改消息
    private void handleCompanyUpdate(int result, Object object, long seq) {
        // Copies name, size and logo onto the stored company. The success response with this seq
        // is sent only when the company exists locally, so for an unknown id no response goes out
        // at all.
        if (result == 0 && object != null) {
            if (object instanceof CompanyUpdateInfo) {
                CompanyUpdateInfo info = (CompanyUpdateInfo) object;
                DBCompany company = dbManager.findCompany(info.getCompanyId());
                if(company != null){
                    company.setName(info.getName());
                    company.setSize(info.getSize());
                    company.setLogoUrl(info.getLogoUrl());
                    // The save result is only logged.
                    long l = dbManager.saveCompany(company);
                    Logger.logInfo("-->CompanyNoteManager", "update company result = " + l);
                    dbManager.refreshCompany(company);

                    BroadcastManager.CompanyBroadcasts.sendCompanyInfoResponse(context, result, seq);
                }
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //修改部门操作
    private void handleDepartment(int result, Object object, long seq) {
        // Creates or overwrites the local team for this department; codes 141 and 142 both land
        // here. No broadcast or response is sent.
        if (result == 0 && object != null) {
            if (object instanceof Department) {
                Department department = (Department) object;

                Logger.logInfo("-->CompanyNoteManager", "department id = " + department.getId() + " department name = " + department.getName());

                // 更新部门信息
                DBCompanyTeam team = dbManager.findCompanyTeam(department.getCompanyId(), department.getId());
                // An unknown department gets a fresh record that the same setters below fill in,
                // so adding and editing share one path.
                if(team == null){
                    team = new DBCompanyTeam();
                }
                team.setCompanyId((long) department.getCompanyId());
                team.setDepartmentId((long) department.getId());
                // The owner is the current user's uid narrowed to int.
                team.setOwnerId((int) Constant.UID);
                // The upper department value is computed from the department id alone by
                // ContactHelper.lowestFlagBits.
                team.setUpDepartment(ContactHelper.lowestFlagBits(department.getId()));
                team.setAdminUid(department.getAdminUid());
                team.setDesc(department.getDesc());
                team.setSize(department.getSize());
                team.setName(department.getName());
                long l = dbManager.saveCompanyTeam(team);
                Logger.logInfo("-->CompanyNoteManager", "update dept result = " + l);
                dbManager.refreshCompanyTeam(team);
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //获取成员列表
    private void handleMemberList(int result, Object object, long seq) {
        // Turns a member list into DBMember rows saved in one batch, asks for user info on uids
        // not yet cached, and sends two member update broadcasts once at the end. The payload is
        // cast unchecked, so its elements are assumed to be CompanyMember.
        if (result == 0 && object != null) {
            if (object instanceof List) {
                List<CompanyMember> members = (List<CompanyMember>) object;
                List<DBMember> dbMembers = new ArrayList<>();

                //用于标记需要更新的用户信息部分
                List<Integer> memberList = new ArrayList<>();

                for (CompanyMember companyMember : members) {
                    DBMember member = new DBMember();
                    member.setCompanyId((long) companyMember.getCompanyId());
                    member.setDepartmentId((long) companyMember.getDepartmentId());
                    member.setOwnerId(Constant.UID);
                    // Permission 1 or 2 maps to type 3 and everything else to 0. For example,
                    // permission 2 gives 3, while permission 3 or 0 gives 0.
                    member.setType(companyMember.getPermission() > 0 && companyMember.getPermission() < 3 ?
                            3 : 0);
                    member.setTitle(companyMember.getTitle());
                    member.setPermission(companyMember.getPermission());
                    member.setName(companyMember.getName());
                    member.setUid(companyMember.getUid());
                    member.setVersion(companyMember.getVersion());
                    // contains relies on DBMember's equals and drops repeats within this batch
                    // only; rows already in the store are left to saveMembers.
                    if (!dbMembers.contains(member)) {
                        dbMembers.add(member);
                    }

                    //如果缓存中没有这个用户就请求更新一下用户信息
                    if(userCache.findUserInfoById(companyMember.getUid()) == null){
                        memberList.add(companyMember.getUid());
                    }
                    //自己就拉取一次公司信息
                    if (companyMember.getUid() == Constant.UID) {
                        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(context, seq);
                    }
                }

                // Saved after the loop so all rows go in together. Unlike the single-member
                // handlers, no refresh follows.
                dbManager.saveMembers(dbMembers);

                //广播未获取到的用户信息请求广播
                notifyUsers(memberList);

                BroadcastManager.CompanyBroadcasts.sendCompanyMemberUpdate(context);
                BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.company.member.update");
                Logger.logInfo("-->CompanyNoteManager", "add member...... ");
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //修改了成员信息以后处理通知信息
    private void handleMemberModify(int result, Object object, long seq) {
        // Updates one member in place. Two flags are computed before the fields are overwritten,
        // because the old values are gone afterwards: a department move, and a permission change
        // of the current user.
        if (result == 0 && object != null) {
            if (object instanceof CompanyMember) {
                CompanyMember companyMember = (CompanyMember) object;

                List<Integer> memberList = new ArrayList<>();

                // check data changed
                boolean isDataChanged = false;
                boolean isPermissionChanged = false;
                DBMember member = dbManager.findMemberByUid(companyMember.getCompanyId(), companyMember.getUid());
                // A stored member with a null department id never counts as moved, and neither
                // does a member seen for the first time.
                if (member != null && member.getDepartmentId() != null && member.getDepartmentId().intValue() !=
                        companyMember.getDepartmentId()) {
                    isDataChanged = true;
                }
                // Only the current user's permission change is tracked, because it is copied onto
                // the company record below.
                if (member != null && member.getPermission() != companyMember.getPermission() && companyMember.getUid() == Constant.UID) {
                    isPermissionChanged = true;
                }

                // An existing record is reused, so any field not set below keeps its stored value.
                if (member == null) {
                    member = new DBMember();
                }
                member.setCompanyId((long) companyMember.getCompanyId());
                member.setDepartmentId((long) companyMember.getDepartmentId());
                member.setOwnerId(Constant.UID);
                // Same permission-to-type mapping as in handleMemberList.
                member.setType(companyMember.getPermission() > 0 && companyMember.getPermission() < 3 ? 3 : 0);
                member.setTitle(companyMember.getTitle());
                member.setPermission(companyMember.getPermission());
                member.setName(companyMember.getName());
                member.setUid(companyMember.getUid());
                member.setVersion(companyMember.getVersion());

                //更新用户信息
                if(userCache.findUserInfoById(companyMember.getUid()) == null){
                    memberList.add(companyMember.getUid());
                }
                long id = dbManager.saveMember(member);
                dbManager.refreshMember(member);
                //发广播
                notifyUsers(memberList);

                // 权限发生变化且是自己，则更新权限
                if (isPermissionChanged) {
                    DBCompany company = dbManager.findCompany(companyMember.getCompanyId());
                    if (company != null) {
                        company.setPermission(companyMember.getPermission());
                        dbManager.saveCompany(company);
                        dbManager.refreshCompany(company);
                    }
                }

                // 部门发生变化，更新广播
                if (isDataChanged) {
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.company.member.update");
                }
                Logger.logInfo("-->CompanyNoteManager", "modify member result= " + id);
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //更新分组消息给本地
    private void handleRobotServerAdd(int result, Object object, long seq) {
        // Codes 145 and 146 both come here. Robots and servers from the note are converted by
        // ContactHelper into members of the note's company, deduplicated by equals, saved as one
        // batch and then refreshed one by one. Only robots add their devUid to the user info
        // request; servers add nothing.
        if (result == 0 && object != null) {
            if (object instanceof CompanyAddInfo) {
                CompanyAddInfo info = (CompanyAddInfo) object;
                ArrayList<CompanyRobot> robots = info.getRobots();
                ArrayList<CompanyServer> servers = info.getServers();
                List<DBMember> members = new ArrayList<>();
                List<Integer> memberList = new ArrayList<>();

                if (robots != null && !robots.isEmpty()) {
                    for (CompanyRobot robot : robots) {
                        if (robot != null) {
                            DBMember member = ContactHelper.robotToMember(robot, info.getCompanyId());
                            if (!members.contains(member)) {
                                members.add(member);
                            }

                            if(userCache.findUserInfoById(robot.getDevUid()) == null){
                                memberList.add(robot.getDevUid());
                            }
                        }
                    }
                }
                if (servers != null && !servers.isEmpty()) {
                    for (CompanyServer server : servers) {
                        if (server != null) {
                            DBMember member = ContactHelper.serverToMember(server, info.getCompanyId());
                            if (!members.contains(member)) {
                                members.add(member);
                            }
                        }
                    }
                }

                // Runs even when both lists are null or empty, in which case it receives an empty
                // list.
                dbManager.saveMembers(members);
                Logger.logInfo("-->CompanyNoteManager", "update robot or server ......");
                for(DBMember member : members){
                    dbManager.refreshMember(member);
                }
                //发广播
                notifyUsers(memberList);
            }
        } else {
            handleFailure(result, seq);
        }
    }

    //被动删除操作的处理
    private void handleCompanyDelete(int result, Object object, long seq) {
        // Types 1 to 3 carry user ids to remove and type 4 carries department ids. Any other type
        // changes nothing and sends no request.
        if (result == 0 && object != null) {
            if (object instanceof CompanyDeleteInfo) {
                CompanyDeleteInfo info = (CompanyDeleteInfo) object;
                int companyId = info.getCompanyId();
                ArrayList<Integer> list = info.getList();

                List<DBMember> updatedDepartments = new ArrayList<>();

                switch (info.getType()) {
                    // 删除成员
                    case 1:
                    case 2:
                    case 3:
                        // A uid with no local member in this company is skipped.
                        for (int uid : list) {
                            DBMember member = dbManager.findMemberByUid(companyId, uid);
                            if (member != null) {
                                // 被移除出公司
                                if (uid == Constant.UID) {
                                    deleteCompany(member.getCompanyId().intValue());
                                    //不用向下执行了
                                    continue;
                                }

                                // 仅是更新联系人
                                removeMember(member);
                            }
                        }
                        break;
                    case 4: // 删除组
                        // Members of a deleted department are gathered but not deleted here. Their
                        // presence is what triggers the company refresh below.
                        for (int departId : list) {
                            DBCompanyTeam team = dbManager.findCompanyTeam(companyId, departId);

                            List<DBMember> rMembers = dbManager.getMembersByCompanyAndDepartment(companyId, departId);
                            if (rMembers != null) {
                                updatedDepartments.addAll(rMembers);
                            }
                            if (team != null) {
                                dbManager.deleteCompanyTeam(team);
                            }
                        }
                        break;
                }
                // At most one request per note, keyed by company id, however many departments held
                // members. Types 1 to 3 never fill this list, so member removals send no request.
                if (!updatedDepartments.isEmpty()) {
                    BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequestById(context, companyId, seq);
                }
            }
        } else {
            handleFailure(result, seq);
        }
    }

    /**
     * Replaces the company's server entry. After the checks, every stored member of type 2 in that
     * company is deleted, and one new type 2 member is saved with the account as its title and
     * department 0.
     */
    private void handleServerChange(int result, Object object, long seq) {
        if (result == 0 && object != null) {
            if (object instanceof CompanyServerNote) {
                CompanyServerNote note = (CompanyServerNote) object;

                Logger.logInfo("-->CompanyNoteManager", "change server: " + note.getCompanyId() + " uid: " + note.getUid()
                        + " name: " + note.getName() + " account: " + note.getAccount());
                //参数错误
                if (note.getUid() < 0 || note.getCompanyId() < 0 || TextUtils.isEmpty(note.getName()) || TextUtils.isEmpty(note.getAccount())) {
                    return;
                }

                //删除原有的服务器成员
                List<DBMember> members = dbManager.getMembersByCompanyAndType(note.getCompanyId(), 2);
                if (members != null) {
                    for (DBMember member : members) {
                        dbManager.deleteMember(member);
                    }
                }

                DBMember member = new DBMember();
                member.setCompanyId(((long) note.getCompanyId()));
                member.setName(note.getName());
                member.setTitle(note.getAccount());
                member.setUid(note.getUid());
                member.setType(2);
                member.setOwnerId(Constant.UID);
                member.setDepartmentId(0L);
                dbManager.saveMember(member);
                dbManager.refreshMember(member);

                // Sent only after the new member has been saved and refreshed.
                BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.company.delete_face_server");
            }
        } else {
            handleFailure(result, seq);
        }
    }

    /**
     * Routes a note by its command code. Codes not listed match no case and are only logged. Codes
     * 141 and 142 share the department handler, and 145 and 146 share the robot and server
     * handler.
     */
    public void dispatchNote(int cmd, int result, Object object, long seq) {
        Logger.logInfo("-->CompanyNoteManager", "company note:  cmd= " + cmd + " result= " + result + " object= " +
                object + " seq= " + seq);

        switch (cmd) {
            case 139:
                handleBaseInfo(result, object, seq);
                break;

            case 140:
                handleCompanyUpdate(result, object, seq);
                break;

            case 141:
            case 142:
                handleDepartment(result, object, seq);
                break;

            case 143:
                handleMemberList(result, object, seq);
                break;

            case 144:
                handleMemberModify(result, object, seq);
                break;

            case 145:
            case 146:
                handleRobotServerAdd(result, object, seq);
                break;

            case 147:
                handleCompanyDelete(result, object, seq);
                break;
            case 156:
                handleDeviceUpdate(result, object, seq);
                break;
            case 158:
                handleServerChange(result, object, seq);
                break;
        }
    }
}
