package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;

import java.util.List;

/**
 * Company, team and member records. saveMember returns a long, while updateMember returns nothing.
 */
public interface CompanyMemberStore {
    long countTeams(long roomId);

    List<DBCompanyTeam> getTeams(long uid, long groupId);

    long saveMember(DBMember member);

    DBMember getMember(int limit, int numVal);

    List<DBMember> getMembersByCompany(int type);

    List<DBMember> getActiveMembers(int type, int groupId);

    void updateMember(DBMember member);

    DBCompany getCompany(int limit);

    List<DBMember> getMembersByTeam(int limit, int result);
}
