/*
 * Reads and writes company, team and member records. The count and team queries take long ids,
 * while the member and company lookups take int company ids.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;

import java.util.List;

/**
 * Company, team and member records. saveMember returns a long, while deleteMember returns nothing.
 */
public interface CompanyMemberStore {
    long countMembers(long companyId);

    List<DBCompanyTeam> getTeams(long companyId, long departmentId);

    long saveMember(DBMember member);

    /**
     * Looks up one member by int company id and uid.
     */
    DBMember getMember(int companyId, int uid);

    List<DBMember> getMembersByCompany(int companyId);

    List<DBMember> getActiveMembers(int companyId, int departmentId);

    void deleteMember(DBMember member);

    DBCompany getCompany(int companyId);

    List<DBMember> getMembersByType(int companyId, int type);
}
