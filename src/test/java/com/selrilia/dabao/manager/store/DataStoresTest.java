/*
 * Each test runs against a fresh database for its own application. setUp clears the store
 * singletons, sets the logged-in uid to ME and seeds two user infos that friend and member rows
 * reach through their uid. The tests save rows through FriendDataManager, GroupChatDataManager,
 * CompanyStore or UserInfoDBManager and read them back through the same singletons, which all
 * filter on Constant.UID. tearDown clears the singletons again with uid -1, so no store carries
 * this test's session into the next one.
 */
package com.selrilia.dabao.manager.store;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The stores on the greenDAO session QHApplication opens (dabao.db): rows are kept per logged-in
 * account, saving the same friend, member or group again replaces its row, and the user info of a
 * friend or member is reached through its uid.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    /**
     * Owner uid for every row saved here: setUp puts it in Constant.UID, and the friend test
     * checks the stored owner id against it.
     */
    private static final long ME = 1001L;

    @Before
    public void setUp() throws Exception {
        // Must come before any store's getInstance, so that each singleton is rebuilt on this
        // test's application and database rather than the previous test's.
        DataTestSupport.resetStores(ME);
        // Seeds user infos 2002 and 2003, which friends and members with those uids read back
        // through getUserInfo and getDbUserInfo. Uid 2009 is left without one for the search test.
        UserInfoDBManager.getInstance().saveUserInfos(Arrays.asList(user(2002L, "ann", "Ann"), user(2003L, "bob", "Bob")));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singletons again and sets the uid to -1, so no store survives into the next
        // test holding this test's session.
        DataTestSupport.resetStores(-1);
    }

    @Test
    public void friendIsSavedOncePerUidAndCarriesItsUserInfo() {
        FriendDataManager friends = FriendDataManager.getInstance();
        friends.saveFriend(friend(2002L, 0L, "old remark"));
        // This second save of uid 2002 in group 0 replaces the first row rather than adding one:
        // the count below is 1 and the remark is Annie.
        friends.saveFriend(friend(2002L, 0L, "Annie"));

        DBFriend stored = friends.getFriendByUid(2002L);
        assertNotNull(stored);
        assertEquals("Annie", stored.getRemark());
        assertEquals(ME, stored.getOwnerId());
        assertEquals("Ann", stored.getUserInfo().getAlias());
        // Counts every friend row in the table, not just this owner's, so it proves the row was
        // replaced and not merely hidden by a filtered read.
        assertEquals(1L, QHApplication.getDaoSession().getDBFriendDao().count());

        // a group member row of the same uid is another row, not the friend
        friends.saveFriend(friend(2002L, 55L, "in group"));
        assertEquals("Annie", friends.getFriendByUid(2002L).getRemark());
        // getFriendInGroup looks up by group id and uid together, so it finds the group-55 row,
        // while getFriendByUid above still returns the group-0 row.
        assertEquals("in group", friends.getFriendInGroup(55L, 2002L).getRemark());
    }

    @Test
    public void rowsOfAnotherAccountAreNotSeen() {
        FriendDataManager.getInstance().saveFriend(friend(2002L, 0L, "Annie"));
        GroupChatDataManager.getInstance().saveGroup(group(55L, "Team"));

        // The uid is switched after saving while the same singletons are kept, which shows the
        // stores filter each read by the current uid.
        Constant.UID = 4004L;
        assertNull(FriendDataManager.getInstance().getFriendByUid(2002L));
        assertNull(GroupChatDataManager.getInstance().getGroupByUid(55L));
        // user infos are shared by every account of the device
        assertEquals("bob", UserInfoDBManager.getInstance().findUserInfoById(2003L).getAccount());
    }

    @Test
    public void memberIsSavedOncePerCompanyAndUid() {
        CompanyStore companies = CompanyStore.getInstance();
        companies.saveMember(member(2003L, 7L, "Bob the clerk", 0));
        // Company 7 and uid 2003 again: the later name and type 3 replace the first row, while
        // company 8 keeps a separate row for the same uid.
        companies.saveMember(member(2003L, 7L, "Bob the manager", 3));
        companies.saveMember(member(2003L, 8L, "Bob elsewhere", 0));

        DBMember stored = companies.findMemberByUid(7, 2003);
        assertEquals("Bob the manager", stored.getName());
        assertEquals(3, stored.getType());
        assertEquals("bob", stored.getDbUserInfo().getAccount());
        // A single row for company 7 confirms the replace; the company-8 row is checked on its own
        // below.
        assertEquals(1, companies.getMembersByCompany(7).size());
        assertEquals("Bob elsewhere", companies.findMemberByUid(8, 2003).getName());
    }

    @Test
    public void groupIsSavedOncePerGroupIdAndUserInfosReadBackByIdsAndAccount() {
        GroupChatDataManager groups = GroupChatDataManager.getInstance();
        groups.saveGroup(group(55L, "Team"));
        groups.saveGroup(group(55L, "Team renamed"));
        // Called after the renaming save, so the announcement lands in the replaced row that
        // getGroupByUid returns.
        groups.setGroupAnnouncement(55L, "meeting at nine");

        DBGroupChatInfo stored = groups.getGroupByUid(55L);
        assertEquals("Team renamed", stored.getName());
        assertEquals("meeting at nine", stored.getAnnouncement());
        // Group 55 was saved twice and is listed once.
        assertEquals(1, groups.getAllGroups(false).size());

        UserInfoDBManager users = UserInfoDBManager.getInstance();
        // 9999 has no stored user info and is simply left out, so three ids give two rows.
        List<DBUserInfo> found = users.listUserInfosByIds(Arrays.asList(2002L, 2003L, 9999L));
        assertEquals(2, found.size());
        assertEquals(Long.valueOf(2003L), users.findUserInfoByAccount("bob").getId());
        // setUserTel writes by user id, and the next findUserInfoById reads the new number.
        users.setUserTel(2003L, "13800000000");
        assertEquals("13800000000", users.findUserInfoById(2003L).getTel());
    }

    @Test
    public void friendSearchGoesPastAFriendWhoseUserInfoIsNotStoredYet() {
        FriendDataManager friends = FriendDataManager.getInstance();
        // Uid 2009 has no user info seeded and no remark. The search must step past it and still
        // reach the 2002 row saved after it, whose remark and alias both contain Ann.
        friends.saveFriend(friend(2009L, 0L, null));
        friends.saveFriend(friend(2002L, 0L, "Annie"));

        List<DBFriend> found = friends.searchFriends("Ann", false);
        assertEquals(1, found.size());
        assertEquals(2002L, found.get(0).getUid());
    }

    @Test
    public void memberSearchKeepsToTheDepartmentAndToCompaniesStillJoined() {
        CompanyStore companies = CompanyStore.getInstance();
        companies.saveCompany(company(7L, 0));
        // Company 8 is saved with status 9 and company 7 with status 0. The second search below
        // leaves out the member of company 8.
        companies.saveCompany(company(8L, 9));
        DBMember support = member(2003L, 7L, "Bob in support", 0);
        // Moves this member to department 2; member() puts every other member in department 1.
        support.setDepartmentId(2L);
        companies.saveMember(member(2002L, 7L, "Ann in sales", 0));
        companies.saveMember(support);
        companies.saveMember(member(2003L, 8L, "Bob of a company left", 0));

        // Company 7, department 1, text "in": Ann in sales matches. Bob in support also contains
        // "in" but sits in department 2, so exactly one row comes back.
        List<DBMember> sales = companies.searchMembers(7, 1, "in");
        assertEquals(1, sales.size());
        assertEquals("Ann in sales", sales.get(0).getName());
        // With company 0 and department 0, the result spans company 7's department 2. Of the two
        // Bob rows, only the company-7 one is returned; the company-8 row is left out.
        List<DBMember> bobs = companies.searchMembers(0, 0, "Bob");
        assertEquals(1, bobs.size());
        assertEquals("Bob in support", bobs.get(0).getName());
    }

    /**
     * Sets the user info id to the uid that friends and members refer to.
     */
    private static DBUserInfo user(long uid, String account, String alias) {
        DBUserInfo info = new DBUserInfo();
        info.setId(uid);
        info.setAccount(account);
        info.setAlias(alias);
        return info;
    }

    /**
     * Group id 0 makes the plain friend row. A non-zero group id makes a group member row for the
     * same uid, which is kept apart as the first test shows.
     */
    private static DBFriend friend(long uid, long groupId, String remark) {
        DBFriend friend = new DBFriend();
        friend.setUid(uid);
        friend.setGroupId(groupId);
        friend.setRemark(remark);
        return friend;
    }

    /**
     * Every member starts in department 1, and the member search test relies on that.
     */
    private static DBMember member(long uid, long companyId, String name, int type) {
        DBMember member = new DBMember();
        member.setUid(uid);
        member.setCompanyId(companyId);
        member.setDepartmentId(1L);
        member.setName(name);
        member.setType(type);
        return member;
    }

    private static DBCompany company(long companyId, int status) {
        DBCompany company = new DBCompany();
        company.setCompanyId(companyId);
        company.setName("Company " + companyId);
        company.setStatus(status);
        return company;
    }

    /**
     * Every group gets the same avatar string; only the id and name differ between saves.
     */
    private static DBGroupChatInfo group(long groupId, String name) {
        DBGroupChatInfo group = new DBGroupChatInfo();
        group.setGroupId(groupId);
        group.setName(name);
        group.setAvatar("1001|2002");
        return group;
    }
}
