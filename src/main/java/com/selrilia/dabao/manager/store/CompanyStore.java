/*
 * Keeps a local GreenDAO copy of companies, their teams (departments) and members for the
 * signed-in user. Every query filters on OwnerId equal to Constant.UID, and every save stamps that
 * id on the entity. Before writing, each save method looks up an existing row by its natural key
 * (company id; company plus department; company plus title or uid) and copies that row's primary
 * key onto the incoming entity, so insertOrReplace overwrites the row instead of adding a second
 * one. List queries return null, never an empty list, so callers must null-check. Only the save
 * methods are synchronized; reads, refreshes and deletes are not.
 */
package com.selrilia.dabao.manager.store;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyDao;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBCompanyTeamDao;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBMemberDao;
import com.selrilia.dabao.entity.db.DaoSession;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class CompanyStore {

    /**
     * volatile is required by the double-checked locking in getInstance: without it another thread
     * could see a non-null reference to a partly built store.
     */
    private static volatile CompanyStore instance;
    /**
     * Captured once in the constructor, so QHApplication's DaoSession must already exist when
     * getInstance is first called.
     */
    private DaoSession session;

    private CompanyStore() {
        session = QHApplication.getDaoSession();
    }

    public static CompanyStore getInstance() {
        if (instance == null) {
            synchronized (CompanyStore.class) {
                if (instance == null) {
                    instance = new CompanyStore();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the row id from insertOrReplace, or -1 for a null argument. The lookup ignores
     * status, so a company stored in any status is overwritten in place rather than duplicated.
     */
    public synchronized long saveCompany(DBCompany c) {

        long _id = -1;
        if (c == null) {
            return -1;
        }

        DBCompany temp = findCompanyAnyStatus((int) c.getCompanyId());
        if (temp != null) {
            c.setId(temp.getId());
        }

        // The owner is stamped after the lookup. The lookup itself only sees rows owned by the
        // current UID, so rows of other users are never matched.
        c.setOwnerId((int) (Constant.UID));
        _id = session.getDBCompanyDao().insertOrReplace(c);
        return _id;
    }

    /**
     * Resolves every company's key first, then writes the whole list in one transaction through
     * insertOrReplaceInTx.
     */
    public synchronized void saveCompanies(List<DBCompany> ss) {
        if (ss == null || ss.isEmpty()) {
            return;
        }

        for (DBCompany s : ss) {
            if (s == null) {
                continue;
            }

            DBCompany temp = findCompanyAnyStatus((int) s.getCompanyId());
            if (temp != null) {
                s.setId(temp.getId());
            }

            s.setOwnerId((int) (Constant.UID));
        }

        session.getDBCompanyDao().insertOrReplaceInTx(ss);
    }

    public synchronized long saveCompanyTeam(DBCompanyTeam c) {

        long _id = -1;
        if (c == null) {
            return -1;
        }

        // Both ids are unboxed with intValue(), so a team with a null company or department id
        // throws NullPointerException here. The pair (company, department) is the key that decides
        // whether an existing row is overwritten.
        DBCompanyTeam temp = findCompanyTeam(c.getCompanyId().intValue(), c.getDepartmentId().intValue());
        if (temp != null) {
            c.setId(temp.getId());
        }

        c.setOwnerId((int) (Constant.UID));
        _id = session.getDBCompanyTeamDao().insertOrReplace(c);
        return _id;
    }

    public synchronized void saveCompanyTeams(List<DBCompanyTeam> ss) {
        if (ss == null || ss.isEmpty()) {
            return;
        }

        for (DBCompanyTeam s : ss) {
            if (s == null) {
                continue;
            }

            DBCompanyTeam temp = findCompanyTeam(s.getCompanyId().intValue(), s.getDepartmentId().intValue());
            if (temp != null) {
                s.setId(temp.getId());
            }

            s.setOwnerId((int) (Constant.UID));
        }

        session.getDBCompanyTeamDao().insertOrReplaceInTx(ss);
    }

    /**
     * Returns the row id, or -1 for null. A null company id is looked up as company 0.
     */
    public synchronized long saveMember(DBMember m) {
        long _id = -1;
        if (m == null) {
            return -1;
        }

        int companyId = 0;
        if (m.getCompanyId() != null) {
            companyId = m.getCompanyId().intValue();
        }

        // members of type 2 are matched by title, all others by uid
        DBMember temp;
        if (m.getType() == 2) {
            temp = findMemberByTitle(companyId, m.getTitle(), 2);
        } else {
            temp = findMemberByUid(companyId, (int) m.getUid());
        }

        if (temp != null) {
            m.setId(temp.getId());
        }

        // Stamped only after the lookup, which already filtered on this owner, so a match always
        // belongs to the current user.
        m.setOwnerId(Constant.UID);
        _id = session.getDBMemberDao().insertOrReplace(m);
        return _id;
    }

    public synchronized void saveMembers(List<DBMember> ms) {
        if (ms == null || ms.isEmpty()) {
            return;
        }

        for (DBMember m : ms) {
            // Members without a company id are neither matched nor stamped with the owner, yet
            // they stay in the list and are written unchanged by the transaction below.
            if (m.getCompanyId() == null) {
                continue;
            }

            int companyId = m.getCompanyId().intValue();

            DBMember temp;
            if (m.getType() == 2) {
                temp = findMemberByTitle(companyId, m.getTitle(), 2);
            } else {
                temp = findMemberByUid(companyId, (int) m.getUid());
            }

            if (temp != null) {
                m.setId(temp.getId());
            }

            m.setOwnerId(Constant.UID);
        }

        session.getDBMemberDao().insertOrReplaceInTx(ms);
    }

    /**
     * GreenDAO deletes by the entity's primary key, so the entity must carry the id it was loaded
     * or saved with.
     */
    public void deleteCompany(DBCompany company) {
        if (company != null) {
            session.getDBCompanyDao().delete(company);
        }
    }

    public void deleteCompanyTeam(DBCompanyTeam companyTeam) {
        if (companyTeam != null) {
            session.getDBCompanyTeamDao().delete(companyTeam);
        }
    }

    public void deleteMember(DBMember member) {
        if (member != null) {
            session.getDBMemberDao().delete(member);
        }
    }

    /**
     * Reloads the entity's fields from its stored row, discarding unsaved changes on the object.
     */
    public void refreshCompany(DBCompany company) {
        if (company != null) {
            session.getDBCompanyDao().refresh(company);
        }
    }

    public void refreshCompanyTeam(DBCompanyTeam companyTeam) {
        if (companyTeam != null) {
            session.getDBCompanyTeamDao().refresh(companyTeam);
        }
    }

    public void refreshMember(DBMember member) {
        if (member != null) {
            session.getDBMemberDao().refresh(member);
        }
    }

    /**
     * Only companies in STATE_NORMAL for the current user are returned.
     */
    public List<DBCompany> getCompanies() {
        List<DBCompany> ss = session.getDBCompanyDao().queryBuilder().where(DBCompanyDao.Properties.OwnerId
                .eq((Constant.UID)), new WhereCondition[]{DBCompanyDao.Properties.Status.eq(DBCompany.STATE_NORMAL)}).list();
        if (ss == null || ss.isEmpty()) {
            return null;
        }

        return ss;
    }

    /**
     * Returns every team of the company at all levels, not only top-level ones.
     */
    public List<DBCompanyTeam> getTeamsByCompany(long companyId) {
        List<DBCompanyTeam> teams = session.getDBCompanyTeamDao().queryBuilder()
                .where(DBCompanyTeamDao.Properties.OwnerId.eq(Constant.UID)
                        , new WhereCondition[]{DBCompanyTeamDao.Properties.CompanyId.eq(companyId)}).list();
        if (teams == null || teams.isEmpty()) {
            return null;
        }
        return teams;
    }

    /**
     * Narrows to the teams whose UpDepartment equals the given id, i.e. the direct children of
     * that department.
     */
    public List<DBCompanyTeam> getTeamsByCompanyAndUpDepartment(long companyId, long upDepartment) {
        List<DBCompanyTeam> teams = session.getDBCompanyTeamDao().queryBuilder()
                .where(DBCompanyTeamDao.Properties.OwnerId.eq(Constant.UID)
                        , new WhereCondition[]{DBCompanyTeamDao.Properties.CompanyId.eq(companyId)
                        , DBCompanyTeamDao.Properties.UpDepartment.eq(upDepartment)}).list();
        if (teams == null || teams.isEmpty()) {
            return null;
        }
        return teams;
    }

    /**
     * Includes members of every type; distinct() drops duplicate result rows.
     */
    public List<DBMember> getMembersByCompany(int companyId) {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder().where(DBMemberDao.Properties.OwnerId
                .eq(Constant.UID), new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId)}).distinct().list();
        if (ms == null || ms.isEmpty()) {
            return null;
        }
        return ms;
    }

    public List<DBMember> getMembersByCompanyAndDepartment(int companyId, int departmentId) {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder().where(DBMemberDao.Properties.OwnerId
                .eq(Constant.UID), new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId), DBMemberDao.
                Properties.DepartmentId.eq(departmentId)}).list();
        if (ms == null || ms.isEmpty()) {
            return null;
        }
        return ms;
    }

    public List<DBMember> getMembersByCompanyAndType(int companyId, int type) {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder().where(DBMemberDao.Properties.OwnerId
                        .eq(Constant.UID), new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId),
                DBMemberDao.Properties.Type.eq(type)}).list();
        if (ms == null || ms.isEmpty()) {
            return null;
        }
        return ms;
    }

    /**
     * GreenDAO joins the whereOr group to the earlier conditions with AND, giving owner AND
     * company AND (Type 3 OR Type 0). A member of type 1 or 2 in that company is therefore left
     * out.
     */
    public List<DBMember> getFilteredMembers(int companyId) {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder().where(DBMemberDao.Properties.OwnerId
                .eq(Constant.UID), new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId)}).whereOr(DBMemberDao
                .Properties.Type.eq(3), DBMemberDao.Properties.Type.eq(0), new WhereCondition[0]).list();

        if (ms == null || ms.isEmpty()) {
            return null;
        }
        return ms;
    }

    /**
     * Finds the rows that stand for the user themself: Uid equals the owner id and type is 3,
     * across all companies.
     */
    public List<DBMember> getSelfMembers() {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder().where(DBMemberDao.Properties.Uid
                .eq((Constant.UID)), new WhereCondition[]{DBMemberDao.Properties.OwnerId.eq(Constant.UID), DBMemberDao
                .Properties.Type.eq(3)}).list();

        if (ms == null || ms.isEmpty()) {
            return null;
        }

        return ms;
    }

    /**
     * Same type filter as getFilteredMembers, further limited to one department.
     */
    public List<DBMember> getFilteredMembersByDepartment(int companyId, int departmentId) {
        List<DBMember> ms = session.getDBMemberDao().queryBuilder()
                .where(DBMemberDao.Properties.OwnerId.eq(Constant.UID)
                        , new WhereCondition[]{DBMemberDao.Properties.DepartmentId.eq(departmentId)
                        , DBMemberDao.Properties.CompanyId.eq(companyId)})
                .whereOr(DBMemberDao.Properties.Type.eq(3)
                        , DBMemberDao.Properties.Type.eq(0), new WhereCondition[0]).list();

        if (ms == null || ms.isEmpty()) {
            return null;
        }

        return ms;
    }

    /**
     * Deletes the member row whose primary key equals the argument.
     */
    public void deleteMemberById(long companyId) {
        session.getDBMemberDao().deleteByKey(companyId);
    }

    /**
     * Negative ids are ignored. Members go first, then teams, then the company. findCompany only
     * matches STATE_NORMAL, so for a company in another status the members and teams are removed
     * while deleteCompany receives null and keeps the company row.
     */
    public void deleteCompanyCascade(int companyId) {
        if (companyId < 0) {
            return;
        }
        List<DBMember> ms = getMembersByCompany(companyId);

        if (ms != null) {
            for (DBMember m : ms) {
                deleteMember(m);
            }
        }

        List<DBCompanyTeam> cts = getTeamsByCompany(companyId);
        if (cts != null) {
            for (DBCompanyTeam ct : cts) {
                deleteCompanyTeam(ct);
            }
        }

        deleteCompany(findCompany(companyId));
    }

    /**
     * Null elements are skipped; each remaining member is reloaded from its row in turn.
     */
    public void refreshMembers(List<DBMember> ms) {
        if (ms == null) {
            return;
        }

        for (DBMember m : ms) {
            if (m == null) {
                continue;
            }
            session.getDBMemberDao().refresh(m);
        }
    }

    /**
     * Counts with the same type exclusions (1 and 2) that searchMembers applies, so the two
     * figures describe the same set of members.
     */
    public long countMembersByCompany(long companyId) {
        return session.getDBMemberDao().queryBuilder()
                .where(DBMemberDao.Properties.OwnerId.eq(Constant.UID)
                        , new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId)
                        , DBMemberDao.Properties.Type.notEq(2)
                        , DBMemberDao.Properties.Type.notEq(1)}).count();
    }

    /**
     * Moves every member of the department to department 0 with one write per member, outside a
     * transaction.
     */
    public long clearMemberDepartment(int companyId, int departmentId) {
        List<DBMember> ms = getMembersByCompanyAndDepartment(companyId, departmentId);
        long count = 0;
        if (ms != null) {
            for (DBMember m : ms) {
                m.setDepartmentId(0L);
                session.getDBMemberDao().insertOrReplace(m);
            }
        }
        return count;
    }

    /**
     * Returns the first STATE_NORMAL match, or null when the company is absent or in another
     * status.
     */
    public DBCompany findCompany(int companyId) {
        List<DBCompany> temps = session.getDBCompanyDao().queryBuilder().where(DBCompanyDao.
                Properties.OwnerId.eq((Constant.UID)), new WhereCondition[]{DBCompanyDao.Properties.CompanyId.eq
                (companyId), DBCompanyDao.Properties.Status.eq(DBCompany.STATE_NORMAL)}).list();

        if (temps == null || temps.isEmpty()) {
            return null;
        }
        return temps.get(0);
    }

    /**
     * Status 0 rows come first, so a company that older saves stored twice resolves to its active row.
     */
    private DBCompany findCompanyAnyStatus(int companyId) {
        List<DBCompany> temps = session.getDBCompanyDao().queryBuilder().where(DBCompanyDao.
                Properties.OwnerId.eq((Constant.UID)), new WhereCondition[]{DBCompanyDao.Properties.CompanyId.eq
                (companyId)}).orderAsc(DBCompanyDao.Properties.Status).list();

        if (temps == null || temps.isEmpty()) {
            return null;
        }
        return temps.get(0);
    }

    /**
     * Returns the first team with this company and department for the current user, or null.
     * saveCompanyTeam relies on this to reuse keys.
     */
    public DBCompanyTeam findCompanyTeam(int companyId, int departmentId) {
        List<DBCompanyTeam> temps = session.getDBCompanyTeamDao().queryBuilder().where(DBCompanyTeamDao.
                Properties.OwnerId.eq((Constant.UID)), new WhereCondition[]{DBCompanyTeamDao.Properties.CompanyId.eq(companyId)
                        , DBCompanyTeamDao.Properties.DepartmentId.eq(departmentId)}).list();

        if (temps == null || temps.isEmpty()) {
            return null;
        }
        return temps.get(0);
    }

    /**
     * Title is matched by exact equality; saveMember uses this with type 2 as the key for those
     * members.
     */
    public DBMember findMemberByTitle(int companyId, String title, int type) {
        List<DBMember> temps = session.getDBMemberDao().queryBuilder().where(
                DBMemberDao.Properties.CompanyId.eq(companyId)
                , new WhereCondition[]{DBMemberDao.Properties.OwnerId.eq(Constant.UID)
                , DBMemberDao.Properties.Title.eq((Object) title), DBMemberDao.Properties.Type.eq(type)}).list();

        if (temps == null || temps.isEmpty()) {
            return null;
        }
        return temps.get(0);
    }

    /**
     * Returns the first member with this uid in the company for the current user, or null.
     */
    public DBMember findMemberByUid(int companyId, int mUid) {
        List<DBMember> temps = session.getDBMemberDao().queryBuilder().where(DBMemberDao.
                Properties.Uid.eq(mUid), new WhereCondition[]{DBMemberDao.Properties.CompanyId.eq(companyId)
                , DBMemberDao.Properties.OwnerId.eq(Constant.UID)}).list();

        if (temps == null || temps.isEmpty()) {

            return null;
        }
        return temps.get(0);
    }

    /**
     * personName is put into the LIKE pattern as given, so % or _ inside it act as wildcards. A
     * company or department id of 0 disables that filter. For example, departmentId 5 keeps
     * members whose department is 5 or 0, so unassigned members still show up.
     */
    public List<DBMember> searchMembers(int companyId, int departmentId, String personName) {
        WhereCondition whereName = DBMemberDao.Properties.Name.like("%" + personName + "%");

        org.greenrobot.greendao.query.QueryBuilder<DBMember> queryBuilder = session.getDBMemberDao()
                .queryBuilder()
                .where(DBMemberDao.Properties.OwnerId.eq(Constant.UID), new WhereCondition[]{whereName,
                        DBMemberDao.Properties.Type.notEq(2),
                        DBMemberDao.Properties.Type.notEq(1)});

        if (companyId != 0) {
            queryBuilder.where(DBMemberDao.Properties.CompanyId.eq(companyId));
        }

        if (departmentId != 0) {
            queryBuilder.whereOr(DBMemberDao.Properties.DepartmentId.eq(departmentId),
                    DBMemberDao.Properties.DepartmentId.eq(0), new WhereCondition[0]);
        }

        List<DBMember> ms = queryBuilder.list();

        // drop members whose company is no longer active
        Iterator iterator = ms.iterator();
        while (iterator.hasNext()) {
            DBMember m = (DBMember) iterator.next();
            // Unboxes the member's company id, so a null company id throws here. A member whose
            // company has no row at all (c is null) is kept; only a company found in a status
            // other than STATE_NORMAL removes it.
            DBCompany c = findCompanyAnyStatus(m.getCompanyId().intValue());
            if (c != null && c.getStatus() != DBCompany.STATE_NORMAL) {
                iterator.remove();
            }
        }


        // list() returns a list, so this check mostly turns an empty result, including one emptied
        // by the filter above, into null.
        if (ms == null || ms.isEmpty()) {
            return null;
        }

        return ms;
    }
}
