/*
 * Collects company records from the shared CompanyStore, either those of the current user's
 * memberships or every stored company. Each query returns a new list and is synchronized on the
 * single instance.
 */
package com.selrilia.dabao.manager.database;

import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CompanyDBManager {

    /**
     * The JVM initializes this holder only when INSTANCE is first read, so construction is lazy
     * and thread-safe without explicit locking.
     */
    private static class Holder {
        public static final CompanyDBManager INSTANCE = new CompanyDBManager();
    }

    public static CompanyDBManager getInstance() {
        return Holder.INSTANCE;
    }

    private CompanyStore memberManager;

    private CompanyDBManager(){
        memberManager = CompanyStore.getInstance();
    }

    /**
     * Looks up the company of each non-null member from getSelfMembers. Members whose company is
     * not found are skipped, and duplicates are dropped through contains, which uses DBCompany
     * equality.
     */
    public synchronized List<DBCompany> queryCompaniesOfMembers() {
        List<DBMember> members = memberManager.getSelfMembers();
        List<DBCompany> companies = new ArrayList<>();
        if (members != null) {
            for (DBMember member : members) {
                if (member == null) continue;
                DBCompany company = memberManager.findCompany(member.getCompanyId().intValue());
                if (company != null) {
                    if (!companies.contains(company)) {
                        companies.add(company);
                    }
                    Logger.error(null, "查询到公司ID=" + member.getCompanyId() + "，公司权限="
                            + company.getPermission() + "，userInfo=" + member.getDbUserInfo());
                }
            }
        }
        return companies;
    }

    public synchronized List<DBCompany> queryAllCompanies() {
        List<DBCompany> companies = new ArrayList<>();
        // The store's list is copied into a new list, so callers can change the result. A null
        // list from the store gives an empty result.
        List<DBCompany> companiesInDB = memberManager.getCompanies();
        if (companiesInDB != null) {
            companies.addAll(companiesInDB);
        }
        return companies;
    }

}
