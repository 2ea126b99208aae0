/*
 * Gives access to company, team and member records held by the CompanyStore singleton, which the
 * constructor fetches once. Every method except removeCompany forwards to one store call and
 * returns its result unchanged. removeCompany is the one path that spans stores: it deletes the
 * company, then its sessions, then its chats, and then broadcasts a notice update through the
 * stored Context. The Context is used only for that broadcast.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.SessionDBManager;

import java.util.List;

public class CompanyFacade extends BaseManager implements CompanyMemberStore {

    private Context context;
    /**
     * Taken from CompanyStore.getInstance() once in the constructor and shared by every method
     * here.
     */
    private CompanyStore companyStore;

    public CompanyFacade(Context context) {
        this.context = context;
        companyStore = CompanyStore.getInstance();
    }

    public long saveTeam(DBCompanyTeam companyTeam) {
        // The long from saveCompanyTeam is returned unchanged; this class gives it no meaning of
        // its own.
        return companyStore.saveCompanyTeam(companyTeam);
    }

    @Override
    public long saveMember(DBMember member) {
        return companyStore.saveMember(member);
    }

    /**
     * companyId goes in as the first argument of findMemberByUid.
     */
    @Override
    public DBMember getMember(int companyId, int uid) {
        return companyStore.findMemberByUid(companyId, uid);
    }

    public List<DBCompany> listCompanies() {
        return companyStore.getCompanies();
    }

    @Override
    public List<DBMember> getMembersByCompany(int companyId) {
        // This calls getFilteredMembers, while listMembersOfCompany calls getMembersByCompany, so
        // the two methods can return different lists for the same companyId.
        return companyStore.getFilteredMembers(companyId);
    }

    public List<DBCompanyTeam> listTeams(long companyId) {
        // listTeams returns every team of the company, while getTeams below also narrows the
        // result by the upper department id.
        return companyStore.getTeamsByCompany(companyId);
    }

    @Override
    public List<DBCompanyTeam> getTeams(long companyId, long departmentId) {
        return companyStore.getTeamsByCompanyAndUpDepartment(companyId, departmentId);
    }

    public void saveCompany(DBCompany company) {
        companyStore.saveCompany(company);
    }

    @Override
    public long countMembers(long companyId) {
        return companyStore.countMembersByCompany(companyId);
    }

    @Override
    public DBCompany getCompany(int companyId) {
        return companyStore.findCompany(companyId);
    }

    @Override
    public List<DBMember> getMembersByType(int companyId, int type) {
        return companyStore.getMembersByCompanyAndType(companyId, type);
    }

    public void deleteTeam(DBCompanyTeam team) {
        companyStore.deleteCompanyTeam(team);
    }

    @Override
    public void deleteMember(DBMember member) {
        companyStore.deleteMember(member);
    }

    public List<DBMember> listMembersOfCompany(int companyId) {
        return companyStore.getMembersByCompany(companyId);
    }

    @Override
    public List<DBMember> getActiveMembers(int companyId, int departmentId) {
        // This calls the department-filtered query, while listMembersOfGroup calls
        // getMembersByCompanyAndDepartment, so the two can differ for the same arguments.
        return companyStore.getFilteredMembersByDepartment(companyId, departmentId);
    }

    public void removeCompany(int companyId) {
        // The store deletions run first and the broadcast runs last, so it fires only after the
        // company, its sessions and its chats have all been asked to go.
        companyStore.deleteCompanyCascade(companyId);
        SessionDBManager.getInstance().deleteSessionsByCompany(companyId);
        ChatDBManager.getInstance().deleteByCompanyId(companyId);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
    }

    public long clearMemberDepartment(int companyId, int departmentId) {
        // The long from the store is returned unchanged to the caller.
        return companyStore.clearMemberDepartment(companyId, departmentId);
    }

    public List<DBMember> listMembersOfGroup(int companyId, int group) {
        // The group argument is passed as the department id of the store query.
        return companyStore.getMembersByCompanyAndDepartment(companyId, group);
    }

    public DBCompanyTeam getTeam(int companyId, int team) {
        // The team argument is passed as the team id and searched within companyId.
        return companyStore.findCompanyTeam(companyId, team);
    }
}
